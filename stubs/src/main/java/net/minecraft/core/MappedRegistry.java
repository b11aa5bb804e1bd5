// Stand-in for Minecraft 1.20.1 (not the real game): a registry backed by a map.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements DefaultedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new HashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    public T register(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    /**
     * Unknown ids give null here, unlike a defaulted registry in the game, which returns its
     * default entry.
     */
    @Override
    @Nullable
    public T get(ResourceLocation id) {
        return byId.get(id);
    }
}
