/*
 * Adds the sightrange set and get commands under the mybattlemod root; set stores a sight range in
 * TargetGoalInstaller and refreshes active mobs in the source's level, and get reports the stored
 * value.
 */
package com.cydanex.mybattlemod.command.sightrange;

import com.cydanex.mybattlemod.util.TargetGoalInstaller;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * 视距设定指令：/mybattlemod sightrange set <range>
 */
public class SightRangeCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("mybattlemod")
                .then(Commands.m_82127_("sightrange")
                    .then(Commands.m_82127_("set")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("range", IntegerArgumentType.integer(1, TargetGoalInstaller.MAX_SIGHT_RANGE))
                            .executes(ctx -> {
                                int range = IntegerArgumentType.getInteger(ctx, "range");
                                // The range is stored before refreshAllActiveMobs is called, so
                                // the refresh runs with the new value already in place.
                                TargetGoalInstaller.setSightRange(range);
                                // 即时生效：刷新所有激活生物
                                ServerLevel level = ctx.getSource().m_81372_();
                                TargetGoalInstaller.refreshAllActiveMobs(level);
                                ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.sightrange.set", range), true);
                                return 1;
                            })
                        )
                    )
                    .then(Commands.m_82127_("get")
                        .executes(ctx -> {
                            // Only reads the stored value and always returns 1.
                            int range = TargetGoalInstaller.getSightRange();
                            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.sightrange.get", range), false);
                            return 1;
                        })
                    )
                )
        );
    }
}
