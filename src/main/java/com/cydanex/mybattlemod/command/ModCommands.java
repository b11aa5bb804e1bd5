/*
 * Registers the mod's admin commands under one root, covering team management and moving mobs, and
 * turns each command into a call on TeamManager or MoveWandItem. register builds the whole command
 * tree once, and each branch hands its parsed arguments to one of the private handlers below. Each
 * handler reads the command source's level, checks that the team exists where needed, does the
 * change, then replies with a translatable message. It returns 0 on failure and a positive count
 * on success. Team data lives only in TeamManager, and this code holds no state between calls.
 */
package com.cydanex.mybattlemod.command;

import com.cydanex.mybattlemod.item.MoveWandItem;
import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

/**
 * Stateless holder for the command tree and its handlers; every member is static.
 */
public class ModCommands {

    /**
     * Call once with the server's dispatcher; the tree is "mybattlemod team
     * add|remove|list|join|leave" plus "mybattlemod move tp|walk". Every branch except list passes
     * 2 to the source's permission predicate in requires, so those nodes are hidden from sources
     * that fail it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /mybattlemod team ...
        dispatcher.register(Commands.m_82127_("mybattlemod")
                .then(Commands.m_82127_("team")
                        // 队伍添加
                        .then(Commands.m_82127_("add")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("modid", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // 建议所有已加载的 Mod ID
                                            Collection<String> allModIds = ModList.get().getMods().stream()
                                                    .map(IModInfo::getModId)
                                                    .collect(Collectors.toList());
                                            // The suggestions come from every loaded mod ID, so a
                                            // team can be created for any installed mod. Because
                                            // the argument is a plain word, a typed ID that
                                            // matches no loaded mod is still accepted and reaches
                                            // addTeam.
                                            return SharedSuggestionProvider.m_82970_(allModIds, builder);
                                        })
                                        .executes(ctx -> addTeam(ctx, StringArgumentType.getString(ctx, "modid")))))
                        // 队伍移除
                        .then(Commands.m_82127_("remove")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("modid", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Suggests only IDs that already have teams, since
                                            // removing any other ID fails in removeTeam anyway.
                                            return SharedSuggestionProvider.m_82970_(TeamManager.getAllTeamIds(), builder);
                                        })
                                        .executes(ctx -> removeTeam(ctx, StringArgumentType.getString(ctx, "modid")))))
                        // 队伍列表
                        .then(Commands.m_82127_("list")
                                .executes(ModCommands::listTeams)
                                .then(Commands.m_82127_("members")
                                        .then(Commands.m_82129_("modid", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    return SharedSuggestionProvider.m_82970_(TeamManager.getAllTeamIds(), builder);
                                                })
                                                .executes(ctx -> listMembers(ctx, StringArgumentType.getString(ctx, "modid"))))))
                        // 加入/离开
                        .then(Commands.m_82127_("join")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .then(Commands.m_82129_("modid", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    return SharedSuggestionProvider.m_82970_(TeamManager.getAllTeamIds(), builder);
                                                })
                                                .executes(ctx -> joinTeam(ctx, EntityArgument.m_91452_(ctx, "target"), StringArgumentType.getString(ctx, "modid"))))))
                        .then(Commands.m_82127_("leave")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .executes(ctx -> leaveTeam(ctx, EntityArgument.m_91452_(ctx, "target"))))))
                .then(Commands.m_82127_("move")
                        .then(Commands.m_82127_("tp")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("target", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // The literal "selected" is offered first, ahead of
                                            // the team IDs. In executeMove it is matched before
                                            // any team lookup, so a team with that ID can't be a
                                            // move target.
                                            Collection<String> suggestions = new ArrayList<>();
                                            suggestions.add("selected");
                                            suggestions.addAll(TeamManager.getAllTeamIds());
                                            return SharedSuggestionProvider.m_82970_(suggestions, builder);
                                        })
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .executes(ctx -> executeMove(ctx, StringArgumentType.getString(ctx, "target"), BlockPosArgument.m_264582_(ctx, "pos"), true)))))
                        .then(Commands.m_82127_("walk")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("target", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            Collection<String> suggestions = new ArrayList<>();
                                            suggestions.add("selected");
                                            suggestions.addAll(TeamManager.getAllTeamIds());
                                            return SharedSuggestionProvider.m_82970_(suggestions, builder);
                                        })
                                        .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                                                .executes(ctx -> executeMove(ctx, StringArgumentType.getString(ctx, "target"), BlockPosArgument.m_264582_(ctx, "pos"), false))))))
        );
    }

    /**
     * Creates a team with no leader for the given ID and refuses an ID that already has a team,
     * returning 0 in that case.
     */
    private static int addTeam(CommandContext<CommandSourceStack> ctx, String modId) {
        ServerLevel level = ctx.getSource().m_81372_();
        if (TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.add.exists", modId));
            return 0;
        }
        // The team is made without a leader; listTeams shows a leader tag only once
        // TeamData.leaderUUID has been set elsewhere.
        TeamManager.createTeamWithoutLeader(level, modId);
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.add.success", modId), true);
        return 1;
    }

    /**
     * Disbands an existing team, returning 0 with an error message if the ID has no team.
     */
    private static int removeTeam(CommandContext<CommandSourceStack> ctx, String modId) {
        ServerLevel level = ctx.getSource().m_81372_();
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.remove.notfound", modId));
            return 0;
        }
        TeamManager.disbandTeam(level, modId);
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.remove.success", modId), true);
        return 1;
    }

    /**
     * Prints a header and one line per team, then returns the number of teams; an empty list still
     * counts as success and returns 1, not 0.
     */
    private static int listTeams(CommandContext<CommandSourceStack> ctx) {
        Collection<TeamData> teams = TeamManager.getAllTeamsList();
        if (teams.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("command.mybattlemod.team.list.empty"), false);
            return 1;
        }
        ctx.getSource().m_288197_(() -> Component.m_237115_("command.mybattlemod.team.list.header"), false);
        for (TeamData data : teams) {
            // The member count is the size of data.team's collection at the moment the command
            // runs.
            int memberCount = data.team.m_6809_().size();
            // The tag is resolved to a plain string here and passed as an argument to the entry
            // message; it is an empty string when no leader UUID is stored.
            String leaderTag = data.leaderUUID != null ? Component
                    .m_237115_("command.mybattlemod.team.list.has_leader").getString() : "";
            ctx.getSource()
                    .m_288197_(() -> Component.m_237110_("command.mybattlemod.team.list.entry", data.modId,
                            memberCount, leaderTag), false);
        }
        // For example, with three teams the command prints four lines and returns 3.
        return teams.size();
    }

    /**
     * Lists the members of one team as numbered lines. It returns 0 for an unknown ID, 1 for an
     * empty team, or the number of members.
     */
    private static int listMembers(CommandContext<CommandSourceStack> ctx, String modId) {
        ServerLevel level = ctx.getSource().m_81372_();
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource()
                    .m_81352_(Component.m_237110_("command.mybattlemod.team.list.members.notfound", modId));
            return 0;
        }
        List<Component> members = TeamManager.getTeamMembers(level, modId);
        if (members.isEmpty()) {
            ctx.getSource().m_288197_(
                    () -> Component.m_237110_("command.mybattlemod.team.list.members.empty", modId), false);
            return 1;
        }
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.list.members.header", modId), false);
        for (int i = 0; i < members.size(); i++) {
            // The lambda needs an effectively final copy of the loop counter.
            int index = i;
            // Numbering starts at 1: members [A, B] print as "  1. A" and "  2. B".
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("  " + (index + 1) + ". " + members.get(index).getString()), false);
        }
        return members.size();
    }

    /**
     * Adds one living entity to an existing team. Players go through addPlayerToTeam and all other
     * living entities through addEntityToTeam. Targets that aren't living are rejected with 0.
     */
    private static int joinTeam(CommandContext<CommandSourceStack> ctx, Entity target, String modId)
            throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().m_81372_();
        // The team must already exist; join never creates one.
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.join.notfound", modId));
            return 0;
        }

        if (target instanceof LivingEntity living) {
            if (living instanceof Player player) {
                TeamManager.addPlayerToTeam(level, player, modId);
            } else {
                TeamManager.addEntityToTeam(level, living, modId);
            }
            ctx.getSource().m_288197_(
                    () -> Component.m_237110_("command.mybattlemod.team.join.success", target.m_7755_().getString(),
                            modId),
                    true);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237115_("command.mybattlemod.team.join.target_not_living"));
            return 0;
        }
    }

    /**
     * Removes a living entity from its team through TeamManager.leaveTeam. This method reports
     * success for any living target without checking membership itself, so only entities that
     * aren't living return 0.
     */
    private static int leaveTeam(CommandContext<CommandSourceStack> ctx, Entity target) throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().m_81372_();
        if (target instanceof LivingEntity living) {
            TeamManager.leaveTeam(level, living);
            ctx.getSource().m_288197_(
                    () -> Component.m_237110_("command.mybattlemod.team.leave.success", target.m_7755_().getString()),
                    true);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237115_("command.mybattlemod.team.leave.not_living"));
            return 0;
        }
    }

    /**
     * Shared by "move tp" (teleport true) and "move walk" (teleport false). It gathers mobs either
     * from the calling player's wand selection or from a whole team, then hands each one to
     * MoveWandItem.moveMobToPos with the same target block.
     */
    private static int executeMove(CommandContext<CommandSourceStack> ctx, String targetStr, BlockPos pos,
            boolean teleport) throws CommandSyntaxException {
        CommandSourceStack source = ctx.getSource();
        ServerLevel level = source.m_81372_();
        // This is null when the command runs from a non-player source. That is allowed for team
        // targets, and the null is then passed on to moveMobToPos.
        ServerPlayer player = source.m_230896_();

        List<Mob> toMove = new ArrayList<>();

        // The keyword check ignores case, so "Selected" and "SELECTED" also read the wand
        // selection.
        if ("selected".equalsIgnoreCase(targetStr)) {
            if (player == null) {
                source.m_81352_(Component.m_237113_("该命令只能由玩家执行"));
                return 0;
            }
            // The selection only stores UUIDs, so each one is looked up again in the source's
            // level.
            Set<UUID> selected = MoveWandItem.getSelectedMobs(player);
            for (UUID uuid : selected) {
                Entity e = level.m_8791_(uuid);
                // UUIDs whose entity is missing from this level, isn't a Mob, or fails the m_6084_
                // check are skipped silently rather than reported.
                if (e instanceof Mob mob && mob.m_6084_()) {
                    toMove.add(mob);
                }
            }
        } else {
            if (!TeamManager.isModTeamed(targetStr)) {
                source.m_81352_(Component.m_237113_("未知目标: " + targetStr));
                return 0;
            }
            // Here every mob that TeamManager reports for the team is queued, and nothing is
            // filtered in this method.
            toMove.addAll(TeamManager.getAllMobsInTeam(level, targetStr));
        }

        // The loop has no skip condition, so moved always ends equal to toMove.size().
        int moved = 0;
        for (Mob mob : toMove) {
            MoveWandItem.moveMobToPos(mob, pos, teleport, player);
            moved++;
        }

        // A final copy is needed because moved changes inside the loop and the message lambda
        // captures it.
        int finalMoved = moved;
        source.m_288197_(() -> Component.m_237110_("command.mybattlemod.move.success", finalMoved), true);
        // A selection or team with no mobs still sends the success message, with 0 as its count,
        // and returns 0.
        return moved;
    }
}
