/*
 * Declares the mod's three wand items in a deferred item register under the mybattlemod namespace,
 * each built with m_41487_(1). The entries are registered only once register is handed an event
 * bus.
 */
package com.cydanex.mybattlemod.item;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "mybattlemod");

    /**
     * Each supplier runs only when the register fires, so the wand instances are made at
     * registration, not when this class loads.
     */
    public static final RegistryObject<Item> BATTLE_WAND = ITEMS.register("battle_wand",
            () -> new BattleWandItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> BOSS_WAND = ITEMS.register("boss_wand",
            () -> new BossWandItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> MOVE_WAND = ITEMS.register("move_wand",
            () -> new MoveWandItem(new Item.Properties().m_41487_(1)));

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
