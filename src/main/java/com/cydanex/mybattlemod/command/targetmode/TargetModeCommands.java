/*
 * Switches TargetGoalInstaller between replace and merge modes, kept as one boolean where true
 * means replace, and refreshes active mobs in the source's level on a change; status only reads
 * the flag.
 */
package com.cydanex.mybattlemod.command.targetmode;

import com.cydanex.mybattlemod.util.TargetGoalInstaller;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * 目标模式指令：/mybattlemod targetmode <replace|merge|status>
 * - replace：移除原版攻击目标AI，仅用自定义目标AI
 * - merge：保留原版攻击目标AI，叠加自定义目标AI
 * - status：查看当前模式
 */
public class TargetModeCommands {
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("mybattlemod")
                .then(Commands.m_82127_("targetmode")
                    .then(Commands.m_82127_("replace")
                        .executes(ctx -> setMode(ctx, true))
                    )
                    .then(Commands.m_82127_("merge")
                        .executes(ctx -> setMode(ctx, false))
                    )
                    .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            // true is shown as replace and false as merge, matching the flag that
                            // setMode is given by each literal.
                            boolean mode = TargetGoalInstaller.isReplaceVanillaGoals();
                            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.targetmode.status", mode ? "replace" : "merge"), false);
                            return 1;
                        })
                    )
                )
        );
    }

    /**
     * Example: with the flag false, targetmode replace calls setMode with true, the values differ,
     * and the flag becomes true and mobs are refreshed; running it again hits the already message
     * and returns 0 with no refresh.
     */
    private static int setMode(CommandContext<CommandSourceStack> ctx, boolean replace) {
        if (TargetGoalInstaller.isReplaceVanillaGoals() == replace) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.targetmode.already", replace ? "replace" : "merge"));
            return 0;
        }
        // Stored before refreshAllActiveMobs is called, so the refresh runs with the new mode
        // already set.
        TargetGoalInstaller.setReplaceVanillaGoals(replace);
        // 即时生效：刷新所有激活生物
        ServerLevel level = ctx.getSource().m_81372_();
        TargetGoalInstaller.refreshAllActiveMobs(level);
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.targetmode.success", replace ? "replace" : "merge"), true);
        return 1;
    }
}
