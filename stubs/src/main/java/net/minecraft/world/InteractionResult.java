// Stand-in for Minecraft 1.20.1 (not the real game): the outcome of using an item.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS, CONSUME, PASS, FAIL
}
