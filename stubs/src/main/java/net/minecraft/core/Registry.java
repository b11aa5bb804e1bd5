// Stand-in for Minecraft 1.20.1 (not the real game): a registry of ids and values.
package net.minecraft.core;

import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public interface Registry<T> {
    @Nullable
    ResourceLocation m_7981_(T value);

    @Nullable
    T get(ResourceLocation id);
}
