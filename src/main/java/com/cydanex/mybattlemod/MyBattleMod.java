package com.cydanex.mybattlemod;

import com.cydanex.mybattlemod.command.TargetModeCommands;
import com.cydanex.mybattlemod.command.TeamCommands;
import com.cydanex.mybattlemod.command.TouchRangeCommands;
import com.cydanex.mybattlemod.command.move.MoveCommands;
import com.cydanex.mybattlemod.command.sightrange.SightRangeCommands;
import com.cydanex.mybattlemod.effect.ModEffects;
import com.cydanex.mybattlemod.item.ModItems;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Forge constructs this class. ModEvents registers itself through its annotation; ModEventHandler
 * is an older twin and is not registered.
 */
@Mod("mybattlemod")
public class MyBattleMod {

    public MyBattleMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.register(modEventBus);
        ModEffects.register(modEventBus);
        MinecraftForge.EVENT_BUS.register(this);
    }

    // 全コマンドは /mybattlemod 配下にまとめる
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        dispatcher.register(Commands.m_82127_("mybattlemod")
                .then(TeamCommands.build())
                .then(TargetModeCommands.build())
                .then(TouchRangeCommands.build()));
        // These register their own "mybattlemod" node, which the dispatcher merges with the one above.
        MoveCommands.register(dispatcher);
        SightRangeCommands.register(dispatcher);
    }
}
