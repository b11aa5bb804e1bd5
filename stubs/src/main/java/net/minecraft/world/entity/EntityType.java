// Stand-in for Minecraft 1.20.1 (not the real game): an entity type, one instance per id.
package net.minecraft.world.entity;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = of("minecraft:player");

    private EntityType() {}

    /**
     * Returns the type already registered under the id, or registers a new one with no behaviour;
     * the game builds its types with EntityType.Builder instead.
     */
    @SuppressWarnings("unchecked")
    public static EntityType<Entity> of(String id) {
        ResourceLocation key = new ResourceLocation(id);
        EntityType<?> existing = BuiltInRegistries.f_256780_.get(key);
        if (existing != null) return (EntityType<Entity>) existing;
        EntityType<Entity> type = new EntityType<>();
        ((MappedRegistry<EntityType<?>>) BuiltInRegistries.f_256780_).register(key, type);
        return type;
    }
}
