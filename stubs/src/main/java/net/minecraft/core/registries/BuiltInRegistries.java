// Stand-in for Minecraft 1.20.1 (not the real game): the built-in entity type registry.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.world.entity.EntityType;

public final class BuiltInRegistries {
    public static final DefaultedRegistry<EntityType<?>> f_256780_ = new MappedRegistry<>();

    private BuiltInRegistries() {}
}
