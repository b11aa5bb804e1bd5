// Stand-in for Minecraft 1.20.1 (not the real game): how detailed a tooltip is.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
