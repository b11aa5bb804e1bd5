// Stand-in for Forge 47 (not the real loader): a registry of game objects by id.
package net.minecraftforge.registries;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<T> {
    void register(ResourceLocation key, T value);

    @Nullable
    T getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation key);

    void clear();
}
