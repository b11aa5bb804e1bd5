// Stand-in for Forge 47 (not the real loader): a live reference to a registry entry by id.
package net.minecraftforge.registries;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final Function<ResourceLocation, ? extends T> lookup;

    RegistryObject(ResourceLocation id, Function<ResourceLocation, ? extends T> lookup) {
        this.id = id;
        this.lookup = lookup;
    }

    public static <T> RegistryObject<T> create(ResourceLocation id, IForgeRegistry<T> registry) {
        return new RegistryObject<>(id, registry::getValue);
    }

    @Override
    public T get() {
        // Looks the id up on every call instead of holding the value bound at registration, as
        // Forge does.
        return Objects.requireNonNull(lookup.apply(id), () -> "Registry Object not present: " + id);
    }

    public ResourceLocation getId() {
        return id;
    }

    public boolean isPresent() {
        return lookup.apply(id) != null;
    }
}
