/*
 * Builds the /mybattlemod team command tree with Brigadier and runs each leaf through a handler
 * that reads its arguments, checks them against TeamManager, and then asks TeamManager to change
 * or report team state. Teams are keyed by a mod id string, and the add, remove, member-list, join
 * and single-team friendly-fire paths first test that id with isModTeamed. Results reach the
 * caller as translatable success or failure messages. Each handler's int return is the command
 * result: 0 for a rejected request, otherwise 1 or a count.
 */
package com.cydanex.mybattlemod.command.team;

import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class TeamCommands {

    /**
     * Must be called with the server's dispatcher before any of these commands can run. Every
     * branch except list passes level 2 to the source predicate in requires, so sources that fail
     * it cannot use add, remove, join, leave or friendlyfire, while anyone who can run the root
     * can list.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("mybattlemod")  // 所有子命令的父节点
                .then(Commands.m_82127_("team")
                        .then(Commands.m_82127_("add")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("modid", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // The add suggestions offer every loaded mod id, not
                                            // just existing teams, because add creates a new team.
                                            // StringArgumentType.word() still accepts any single
                                            // word, so an id that matches no loaded mod is not
                                            // rejected here.
                                            Collection<String> allModIds = ModList.get().getMods().stream()
                                                    .map(IModInfo::getModId)
                                                    .collect(Collectors.toList());
                                            return SharedSuggestionProvider.m_82970_(allModIds, builder);
                                        })
                                        .executes(TeamCommands::addTeam)))
                        .then(Commands.m_82127_("remove")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("modid", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // The lambda runs on each suggestion request, so the
                                            // list reflects teams created or removed after
                                            // registration.
                                            Collection<String> teamIds = TeamManager.getAllTeamIds();
                                            return SharedSuggestionProvider.m_82970_(teamIds, builder);
                                        })
                                        .executes(TeamCommands::removeTeam)))
                        .then(Commands.m_82127_("list")
                                .executes(TeamCommands::listTeams)
                                .then(Commands.m_82127_("members")
                                        .then(Commands.m_82129_("modid", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    Collection<String> teamIds = TeamManager.getAllTeamIds();
                                                    return SharedSuggestionProvider.m_82970_(teamIds, builder);
                                                })
                                                .executes(TeamCommands::listMembers))))
                        .then(Commands.m_82127_("join")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .then(Commands.m_82129_("modid", StringArgumentType.word())
                                                .suggests((ctx, builder) -> {
                                                    Collection<String> teamIds = TeamManager.getAllTeamIds();
                                                    return SharedSuggestionProvider.m_82970_(teamIds, builder);
                                                })
                                                .executes(TeamCommands::joinTeam))))
                        .then(Commands.m_82127_("leave")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                        .executes(TeamCommands::leaveTeam)))
                        .then(Commands.m_82127_("friendlyfire")
                                .requires(source -> source.m_6761_(2))
                                .then(Commands.m_82129_("modid", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // 提供提示：所有已存在的队伍 ID + "all"
                                            List<String> suggestions = new ArrayList<>(TeamManager.getAllTeamIds());
                                            // The team ids are copied into a new ArrayList before
                                            // "all" is appended, so the collection returned by
                                            // TeamManager is never modified.
                                            suggestions.add("all");
                                            return SharedSuggestionProvider.m_82970_(suggestions, builder);
                                        })
                                        .then(Commands.m_82129_("value", StringArgumentType.word())
                                                .suggests((ctx, builder) ->
                                                        SharedSuggestionProvider.m_82970_(Arrays.asList("true", "false"), builder))
                                                .executes(ctx -> setFriendlyFire(ctx,
                                                        StringArgumentType.getString(ctx, "modid"),
                                                        StringArgumentType.getString(ctx, "value")))))))
        );
    }

    /**
     * Rejects an id that already has a team, so running add twice gives one team, and the second
     * call returns 0 with the exists message.
     */
    private static int addTeam(CommandContext<CommandSourceStack> ctx) {
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        if (TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.add.exists", modId));
            return 0;
        }
        TeamManager.createTeamWithoutLeader(level, modId);
        // The message is passed as a supplier and the true flag broadcasts the change to other
        // operators. The list commands pass false, so only the caller sees their output.
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.add.success", modId), true);
        return 1;
    }

    /**
     * Removing an unknown id fails with 0 and leaves TeamManager untouched; disbandTeam only runs
     * after the existence check passes.
     */
    private static int removeTeam(CommandContext<CommandSourceStack> ctx) {
        String modId = StringArgumentType.getString(ctx, "modid");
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
     * Returns the number of teams listed, but returns 1 for an empty list, so "no teams" still
     * counts as a successful run.
     */
    private static int listTeams(CommandContext<CommandSourceStack> ctx) {
        Collection<TeamData> teams = TeamManager.getAllTeamsList();
        if (teams.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("command.mybattlemod.team.list.empty"), false);
            return 1;
        }
        ctx.getSource().m_288197_(() -> Component.m_237115_("command.mybattlemod.team.list.header"), false);
        for (TeamData data : teams) {
            int memberCount = data.team.m_6809_().size();
            // The leader marker is flattened to plain text and passed as a message argument. It is
            // an empty string when leaderUUID is null, so that entry simply has no tag.
            String leaderTag = (data.leaderUUID != null) ? Component.m_237115_("command.mybattlemod.team.list.has_leader").getString() : "";
            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.list.entry", data.modId, memberCount, leaderTag), false);
        }
        // Three teams give three entry lines and a result of 3.
        return teams.size();
    }

    private static int listMembers(CommandContext<CommandSourceStack> ctx) {
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.list.members.notfound", modId));
            return 0;
        }
        // Members come back as display names. An existing team with no members reports the empty
        // message and returns 1 rather than 0.
        List<Component> members = TeamManager.getTeamMembers(level, modId);
        if (members.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.list.members.empty", modId), false);
            return 1;
        }
        ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.list.members.header", modId), false);
        for (int i = 0; i < members.size(); i++) {
            // The index and name are copied into final locals because the message lambda can only
            // capture effectively final values. The 1-based index makes the lines read "  1.
            // name", "  2. name", and so on.
            final int index = i + 1;
            final Component memberName = members.get(i);
            ctx.getSource().m_288197_(() -> Component.m_237113_("  " + index + ". " + memberName.getString()), false);
        }
        return members.size();
    }

    /**
     * getting the target throws CommandSyntaxException when the selector does not resolve to
     * exactly one entity, before any team check runs.
     */
    private static int joinTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "target");
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        // The team must already exist; join never creates one. The existence check runs before the
        // living-entity check, so a non-living target aimed at a missing team gets the notfound
        // message.
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.join.notfound", modId));
            return 0;
        }
        if (target instanceof LivingEntity livingTarget) {
            // 判断是否是玩家
            if (livingTarget instanceof Player player) {
                // 玩家加入指定队伍
                TeamManager.addPlayerToTeam(level, player, modId);
            } else {
                // 非玩家生物加入队伍
                TeamManager.addEntityToTeam(level, livingTarget, modId);
            }
            // The success text uses the target's name and is sent for both players and other
            // living entities once the matching TeamManager call returns.
            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.join.success",
                    target.m_7755_().getString(), modId), true);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237115_("command.mybattlemod.team.join.target_not_living"));
            return 0;
        }

    }

    /**
     * No team id is needed: TeamManager.leaveTeam works out the target's current team itself.
     * Success is reported for any living target, because whether it was in a team is not checked
     * here.
     */
    private static int leaveTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "target");
        ServerLevel level = ctx.getSource().m_81372_();
        if (target instanceof LivingEntity livingTarget) {
            TeamManager.leaveTeam(level, livingTarget);
            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.leave.success", target.m_7755_().getString()), true);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237115_("command.mybattlemod.team.leave.not_living"));
            return 0;
        }
    }

    private static int setFriendlyFire(CommandContext<CommandSourceStack> ctx, String modId, String value) {
        ServerLevel level = ctx.getSource().m_81372_();
        // Boolean.parseBoolean is true only for "true" in any case, so "TRUE" enables friendly
        // fire while "yes", "1" or a typo silently disable it.
        boolean allow = Boolean.parseBoolean(value);
        // The check ignores case, so "All" and "ALL" also take this branch, and a team whose id is
        // "all" in any case cannot be set on its own.
        if ("all".equalsIgnoreCase(modId)) {
            // 设置所有队伍
            for (String teamId : TeamManager.getAllTeamIds()) {
                TeamManager.setTeamFriendlyFire(level, teamId, allow);
            }
            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.friendlyfire.all.success", allow), true);
            // The result is the team count rather than 1. With no teams the loop does nothing, yet
            // the success message is still sent.
            return TeamManager.getTeamCount();
        } else {
            if (!TeamManager.isModTeamed(modId)) {
                ctx.getSource().m_81352_(Component.m_237110_("command.mybattlemod.team.remove.notfound", modId));
                return 0;
            }
            // Only the named team changes; other teams keep their friendly-fire setting.
            TeamManager.setTeamFriendlyFire(level, modId, allow);
            ctx.getSource().m_288197_(() -> Component.m_237110_("command.mybattlemod.team.friendlyfire.success", modId, allow), true);
            return 1;
        }
    }

}
