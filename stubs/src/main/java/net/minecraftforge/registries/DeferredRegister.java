// Stand-in for Forge 47 (not the real loader): collects entries and registers them on RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final Map<ResourceLocation, Supplier<? extends T>> entries = new LinkedHashMap<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        ResourceLocation id = new ResourceLocation(modid, name);
        // A repeated name replaces the earlier supplier here; Forge's DeferredRegister throws on a
        // duplicate registration.
        entries.put(id, sup);
        return new RegistryObject<>(id, key -> (I) registry.getValue(key));
    }

    public void register(IEventBus modBus) {
        modBus.addListener(RegisterEvent.class, e -> entries.forEach((id, sup) -> registry.register(id, sup.get())));
    }
}
