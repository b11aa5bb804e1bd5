// Stand-in for Forge 47 (not the real loader): the registries the mod and the stand-in use.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = new Registry<>();
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = new Registry<>();
    public static final IForgeRegistry<Attribute> ATTRIBUTES = new Registry<>();

    private static class Registry<T> implements IForgeRegistry<T> {
        private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

        @Override
        public void register(ResourceLocation key, T value) {
            // Entries can be added at any time and a repeated key replaces the old value; Forge
            // locks its registries once registration ends.
            entries.put(key, value);
        }

        @Override
        public @Nullable T getValue(ResourceLocation key) {
            return entries.get(key);
        }

        @Override
        public @Nullable ResourceLocation getKey(T value) {
            return entries.entrySet().stream().filter(e -> e.getValue() == value).map(Map.Entry::getKey).findFirst().orElse(null);
        }

        @Override
        public boolean containsKey(ResourceLocation key) {
            return entries.containsKey(key);
        }

        @Override
        public void clear() {
            entries.clear();
        }
    }
}
