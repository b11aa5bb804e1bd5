/*
 * Declares a deferred registry of mob effects under the mybattlemod namespace holding a single
 * touch_range effect built by TouchRangeEffect's constructor; register must be given the mod event
 * bus so the entry gets created.
 */
package com.cydanex.mybattlemod.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {

    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "mybattlemod");

    // タッチレンジ効果
    public static final RegistryObject<MobEffect> TOUCH_RANGE = EFFECTS.register("touch_range", TouchRangeEffect::new);

    public static void register(IEventBus eventBus) {
        EFFECTS.register(eventBus);
    }
}
