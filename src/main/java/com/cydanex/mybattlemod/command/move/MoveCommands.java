/*
 * Registers the move branch under the mybattlemod command root and carries out its actions: moving
 * mobs to a block position by teleport or by walking, and adding or removing entities in the
 * executing player's selection held by MoveWandItem. The tp and walk literals share executeMove
 * and differ only in the teleport flag. The selected add and remove literals run addSelected and
 * removeSelected, which turn a target string into UUIDs the same way. A move target is a
 * TeamManager team id or the word selected; a selection edit takes a team id or one of four @
 * selectors resolved by hand.
 */
package com.cydanex.mybattlemod.command.move;

import com.cydanex.mybattlemod.item.MoveWandItem;
import com.cydanex.mybattlemod.manager.TeamManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * 移动指令：/mybattlemod move tp <target> <pos>
 * - target 支持：已加入队伍的 teamId，或特殊值 selected
 * - pos 支持相对或绝对坐标
 */
public class MoveCommands {
    /**
     * Brigadier merges literal nodes with the same name, so this mybattlemod root joins the roots
     * registered by the other command classes instead of replacing them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("mybattlemod")
                .then(Commands.m_82127_("move")
                    // 移动实体
                    .then(Commands.m_82127_("tp")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("target", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Suggestions are only hints, since the word argument accepts any
                                // word and executeMove does the checking; team ids are read afresh
                                // on each suggestion request.
                                Collection<String> suggestions = new ArrayList<>();
                                suggestions.add("selected");
                                suggestions.addAll(TeamManager.getAllTeamIds());
                                return SharedSuggestionProvider.m_82970_(suggestions, builder);
                            })
                            .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(ctx -> executeMove(ctx, true))
                            )
                        )
                    )
                    .then(Commands.m_82127_("walk")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("target", StringArgumentType.word())
                            .suggests((ctx, builder) -> {
                                // Same suggestion list as tp; this branch differs only in passing
                                // teleport as false to executeMove.
                                Collection<String> suggestions = new ArrayList<>();
                                suggestions.add("selected");
                                suggestions.addAll(TeamManager.getAllTeamIds());
                                return SharedSuggestionProvider.m_82970_(suggestions, builder);
                            })
                            .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                .executes(ctx -> executeMove(ctx, false))
                            )
                        )
                    )
                    // selected子命令
                    .then(Commands.m_82127_("selected")
                        .then(Commands.m_82127_("add")
                            .then(Commands.m_82129_("target", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    // Offers the four selectors that addSelected handles plus the
                                    // current team ids; any other string starting with @ is
                                    // rejected when the command runs.
                                    Collection<String> suggestions = new ArrayList<>();
                                    // 实体选择器
                                    suggestions.add("@e");
                                    suggestions.add("@a");
                                    suggestions.add("@p");
                                    suggestions.add("@r");
                                    // 团队id
                                    suggestions.addAll(TeamManager.getAllTeamIds());
                                    return SharedSuggestionProvider.m_82970_(suggestions, builder);
                                })
                                .executes(MoveCommands::addSelected)
                            )
                        )
                        .then(Commands.m_82127_("remove")
                            .then(Commands.m_82129_("target", StringArgumentType.word())
                                .suggests((ctx, builder) -> {
                                    Collection<String> suggestions = new ArrayList<>();
                                    // 实体选择器
                                    suggestions.add("@e");
                                    suggestions.add("@a");
                                    suggestions.add("@p");
                                    suggestions.add("@r");
                                    // 团队id
                                    suggestions.addAll(TeamManager.getAllTeamIds());
                                    return SharedSuggestionProvider.m_82970_(suggestions, builder);
                                })
                                .executes(MoveCommands::removeSelected)
                            )
                        )
                    )
                )
        );
    }
    /**
     * Builds the list of mobs to move, then hands each one to MoveWandItem.moveMobToPos with the
     * same position and flag; returns the number handed over, or 0 on an error.
     */
    private static int executeMove(CommandContext<CommandSourceStack> ctx, boolean teleport) throws CommandSyntaxException {
        String targetStr = StringArgumentType.getString(ctx, "target");
        BlockPos pos = BlockPosArgument.m_264582_(ctx, "pos");
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        ServerPlayer player = source.m_230896_();
        List<Mob> toMove = new ArrayList<>();

        // Checked first and without regard to case, so a team whose id is selected in any letter
        // case cannot be moved through this command.
        if ("selected".equalsIgnoreCase(targetStr)) {
            // The selection is stored per player, so a source with no player, such as the server
            // console, has no selection to read.
            if (player == null) {
                source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
                return 0;
            }
            Set<UUID> selected = MoveWandItem.getSelectedMobs(player);
            // UUIDs are looked up in this source's level; one with no entity there, a non-Mob
            // entity or a mob failing the m_6084_ check is skipped silently, so the count can be
            // lower than the selection size.
            for (UUID uuid : selected) {
                var e = level.m_8791_(uuid);
                if (e instanceof Mob mob && mob.m_6084_()) {
                    toMove.add(mob);
                }
            }
        } else {
            // Example: tp redteam 0 64 0 with no team named redteam stops here with the unknown
            // target message and moves nothing.
            if (!TeamManager.isModTeamed(targetStr)) {
                source.m_81352_(Component.m_237113_("未知目标: " + targetStr));
                return 0;
            }
            toMove.addAll(TeamManager.getAllMobsInTeam(level, targetStr));
        }

        int moved = 0;
        for (Mob mob : toMove) {
            // player can be null here when a team is moved from a non-player source; it is passed
            // on unchanged.
            MoveWandItem.moveMobToPos(mob, pos, teleport, player);
            moved++;
        }
        // moved is reassigned in the loop, and the lambda below needs an effectively final
        // variable, so the value is copied. Each mob in toMove is counted, so an empty team gives
        // 0.
        int finalMoved = moved;
        source.m_288197_(() -> Component.m_237110_("command.mybattlemod.move.success", finalMoved), true);
        return moved;
    }

    /**
     * Resolves the target to UUIDs and passes them to MoveWandItem.addSelectedMobs for the
     * executing player; the result is the number of UUIDs collected here, whatever the selection
     * already holds.
     */
    private static int addSelected(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String targetStr = StringArgumentType.getString(ctx, "target");
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
            return 0;
        }
        List<UUID> toAdd = new ArrayList<>();
        // Team ids are tested before the @ prefix, so a team id starting with @ takes this branch;
        // team members skip the m_6084_ check that the selector branch applies.
        if (TeamManager.isModTeamed(targetStr)) {
            List<Mob> mobs = TeamManager.getAllMobsInTeam(level, targetStr);
            for (Mob mob : mobs) {
                toAdd.add(mob.m_20148_());
            }
        } else if (targetStr.startsWith("@")) {
            Collection<? extends Entity> entities;
            if ("@e".equals(targetStr)) {
                List<Entity> list = new ArrayList<>();
                // m_8583_ is walked with forEach and copied into a list so that it fits the
                // Collection variable shared by the four selector cases.
                level.m_8583_().forEach(list::add);
                entities = list;
            } else if ("@a".equals(targetStr)) {
                entities = level.m_6907_();
            } else if ("@p".equals(targetStr)) {
                // Keeps the single entry of m_6907_ with the smallest m_20280_ value against the
                // executing player; Optional.stream().toList() gives an empty list when m_6907_ is
                // empty, so nothing is added.
                entities = level.m_6907_().stream().min(Comparator.comparingDouble(p -> p.m_20280_(player))).stream().toList();
            } else if ("@r".equals(targetStr)) {
                // Shuffles a copy, so the collection from m_6907_ keeps its order; limit(1) then
                // takes at most one entry at random.
                List<ServerPlayer> players = new ArrayList<>(level.m_6907_());
                Collections.shuffle(players);
                entities = players.stream().limit(1).toList();
            } else {
                // Any other @ string, such as @s or @e[type=zombie], ends here and the selection
                // is not changed.
                source.m_81352_(Component.m_237113_("不支持的选择器: " + targetStr + "，仅支持 @e, @a, @p, @r"));
                return 0;
            }
            // Only entities that pass m_6084_ are collected; there is no Mob filter, so @a and @p
            // collect player UUIDs as well.
            for (Entity e : entities) {
                if (e.m_6084_()) {
                    toAdd.add(e.m_20148_());
                }
            }
        } else {
            source.m_81352_(Component.m_237113_("未知目标: " + targetStr));
            return 0;
        }
        MoveWandItem.addSelectedMobs(player, toAdd);
        // toAdd is never reassigned, so unlike moved in executeMove the lambda can read it
        // directly.
        source.m_288197_(() -> Component.m_237110_("command.mybattlemod.move.selected.add", toAdd.size()), true);
        return toAdd.size();
    }

    /**
     * Resolves the target exactly as addSelected does but sends the UUIDs to
     * MoveWandItem.removeSelectedMobs; UUIDs that were never selected still count toward the
     * result.
     */
    private static int removeSelected(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String targetStr = StringArgumentType.getString(ctx, "target");
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
            return 0;
        }
        List<UUID> toRemove = new ArrayList<>();
        if (TeamManager.isModTeamed(targetStr)) {
            List<Mob> mobs = TeamManager.getAllMobsInTeam(level, targetStr);
            for (Mob mob : mobs) {
                toRemove.add(mob.m_20148_());
            }
        } else if (targetStr.startsWith("@")) {
            Collection<? extends Entity> entities;
            if ("@e".equals(targetStr)) {
                List<Entity> list = new ArrayList<>();
                level.m_8583_().forEach(list::add);
                entities = list;
            } else if ("@a".equals(targetStr)) {
                entities = level.m_6907_();
            } else if ("@p".equals(targetStr)) {
                entities = level.m_6907_().stream().min(Comparator.comparingDouble(p -> p.m_20280_(player))).stream().toList();
            } else if ("@r".equals(targetStr)) {
                List<ServerPlayer> players = new ArrayList<>(level.m_6907_());
                Collections.shuffle(players);
                entities = players.stream().limit(1).toList();
            } else {
                source.m_81352_(Component.m_237113_("不支持的选择器: " + targetStr + "，仅支持 @e, @a, @p, @r"));
                return 0;
            }
            for (Entity e : entities) {
                if (e.m_6084_()) {
                    toRemove.add(e.m_20148_());
                }
            }
        } else {
            source.m_81352_(Component.m_237113_("未知目标: " + targetStr));
            return 0;
        }
        MoveWandItem.removeSelectedMobs(player, toRemove);
        source.m_288197_(() -> Component.m_237110_("command.mybattlemod.move.selected.remove", toRemove.size()), true);
        return toRemove.size();
    }
}
