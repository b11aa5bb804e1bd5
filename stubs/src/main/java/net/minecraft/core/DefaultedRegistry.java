// Stand-in for Minecraft 1.20.1 (not the real game): the registry type of the built-in registries.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
