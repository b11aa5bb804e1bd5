// Stand-in for Forge 47 (not the real loader): Forge's reach attributes, registered from the start.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    public static final RegistryObject<Attribute> BLOCK_REACH = reach("block_reach", 4.5);
    public static final RegistryObject<Attribute> ENTITY_REACH = reach("entity_reach", 3.0);

    /**
     * Registered at class load; Forge adds these through a DeferredRegister during registration.
     */
    private static RegistryObject<Attribute> reach(String name, double base) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ForgeRegistries.ATTRIBUTES.register(id, new Attribute("forge." + name, base));
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
