/*
 * Registers the /targetmode command tree, whose replace and merge branches change a mode flag held
 * by TargetGoalInstaller and whose status branch only reads it. A switch writes the flag first and
 * then has TargetGoalInstaller refresh the active mobs of the command source's level, so their
 * goals are rebuilt under the new mode. Asking for the mode already in force changes nothing and
 * returns 0.
 */
package com.cydanex.mybattlemod.command;

import com.cydanex.mybattlemod.util.TargetGoalInstaller;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

/**
 * {@code /targetmode} コマンド群
 *
 * <ul>
 *   <li>{@code /targetmode replace} — バニラ targeting ゴールを置き換えるモードに切り替える。</li>
 *   <li>{@code /targetmode merge}   — バニラ targeting ゴールを残し、カスタムゴールを追加するモードに切り替える。</li>
 *   <li>{@code /targetmode status}  — 現在のモードを表示する。</li>
 * </ul>
 *
 * <p>モードを切り替えるとレベル内の全アクティブな Mob のゴールが再構築される。</p>
 */
public class TargetModeCommands {

    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        return Commands.m_82127_("targetmode")
            .then(Commands.m_82127_("replace")
                .executes(ctx -> setMode(ctx, true)))
            .then(Commands.m_82127_("merge")
                .executes(ctx -> setMode(ctx, false)))
            .then(Commands.m_82127_("status")
                .executes(ctx -> {
                    // A true flag is shown as replace and false as merge; status never changes
                    // state and always returns 1.
                    boolean mode = TargetGoalInstaller.isReplaceVanillaGoals();
                    ctx.getSource().m_288197_(
                        () -> Component.m_237110_(
                            "command.mybattlemod.targetmode.status",
                            mode ? "replace" : "merge"),
                        false);
                    return 1;
                }));
    }

    private static int setMode(CommandContext<CommandSourceStack> ctx, boolean replace) {
        // Requesting the current mode is rejected before any write, so no mob goals are rebuilt
        // for a no-op switch.
        if (TargetGoalInstaller.isReplaceVanillaGoals() == replace) {
            ctx.getSource().m_81352_(
                Component.m_237110_(
                    "command.mybattlemod.targetmode.already",
                    replace ? "replace" : "merge"));
            return 0;
        }

        // The flag is written before the refresh so that the rebuild runs with the new mode
        // already in place.
        TargetGoalInstaller.setReplaceVanillaGoals(replace);
        ServerLevel level = ctx.getSource().m_81372_();
        TargetGoalInstaller.refreshAllActiveMobs(level);

        ctx.getSource().m_288197_(
            () -> Component.m_237110_(
                "command.mybattlemod.targetmode.success",
                replace ? "replace" : "merge"),
            true);
        return 1;
    }
}
