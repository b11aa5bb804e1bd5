/*
 * Builds the /team command tree and routes each subcommand to a handler that checks its arguments
 * and then delegates to the static TeamManager, which holds the team state these handlers query
 * and change. Mod IDs are single-word strings, and most handlers first ask TeamManager.isModTeamed
 * whether a team for the ID exists, replying with a translated error and returning 0 when that
 * check fails. Successful handlers return 1, except the two listing handlers and the all-teams
 * friendly-fire branch, which return a count. Tab completion offers existing team IDs, or for add,
 * loaded mod IDs that have no team yet.
 */
package com.cydanex.mybattlemod.command;

import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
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

/**
 * /team コマンドの実装
 */
public class TeamCommands {
    
    public static LiteralArgumentBuilder<CommandSourceStack> build() {
        // Subcommands are built separately and attached at the end. "members" hangs under "list",
        // so the full form is /team list members <modid>. Only listing is open to every player;
        // the rest need permission level 2 (an operator).
        LiteralArgumentBuilder<CommandSourceStack> builder = Commands.m_82127_("team");
        
        // -------------------------------------------------------
        // チーム作成 / 解散
        // -------------------------------------------------------
        
        // /team add <modid> [<leader>]
        LiteralArgumentBuilder<CommandSourceStack> addCmd = Commands.m_82127_("add")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("modid", StringArgumentType.word())
                .suggests((ctx, suggestionsBuilder) -> {
                    // 全 Mod ID から既存チームを除いたものを補完候補にする
                    Collection<String> allModIds = ModList.get().getMods().stream()
                        .map(info -> info.getModId())
                        .collect(Collectors.toList());
                    // Suggestions are only hints, and a typed ID still reaches the handlers, which
                    // is why they repeat the existing-team check. With mods a, b and c loaded and
                    // a team already made for b, this list offers a and c.
                    allModIds.removeAll(TeamManager.getAllTeamIds());
                    return SharedSuggestionProvider.m_82970_(
                        allModIds, suggestionsBuilder);
                })
                .executes(TeamCommands::addTeamWithoutLeader)
                .then(Commands.m_82129_("leader", EntityArgument.m_91449_())
                    .executes(TeamCommands::addTeamWithLeader)));
        
        // /team remove <modid>
        LiteralArgumentBuilder<CommandSourceStack> removeCmd = Commands.m_82127_("remove")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("modid", StringArgumentType.word())
                .suggests((ctx, suggestionsBuilder) -> {
                    return SharedSuggestionProvider.m_82970_(
                        TeamManager.getAllTeamIds(), suggestionsBuilder);
                })
                .executes(TeamCommands::removeTeam));
        
        // -------------------------------------------------------
        // 情報表示
        // -------------------------------------------------------
        
        // /team list
        LiteralArgumentBuilder<CommandSourceStack> listCmd = Commands.m_82127_("list")
            .executes(TeamCommands::listTeams);
        
        // /team list members <modid>
        LiteralArgumentBuilder<CommandSourceStack> membersCmd = Commands.m_82127_("members")
            .then(Commands.m_82129_("modid", StringArgumentType.word())
                .suggests((ctx, suggestionsBuilder) -> {
                    return SharedSuggestionProvider.m_82970_(
                        TeamManager.getAllTeamIds(), suggestionsBuilder);
                })
                .executes(TeamCommands::listMembers));
        
        // -------------------------------------------------------
        // メンバー操作
        // -------------------------------------------------------
        
        // /team join <target> <modid>
        LiteralArgumentBuilder<CommandSourceStack> joinCmd = Commands.m_82127_("join")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .then(Commands.m_82129_("modid", StringArgumentType.word())
                    .suggests((ctx, suggestionsBuilder) -> {
                        return SharedSuggestionProvider.m_82970_(
                            TeamManager.getAllTeamIds(), suggestionsBuilder);
                    })
                    .executes(TeamCommands::joinTeam)));
        
        // /team leave <target>
        LiteralArgumentBuilder<CommandSourceStack> leaveCmd = Commands.m_82127_("leave")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                .executes(TeamCommands::leaveTeam));
        
        // -------------------------------------------------------
        // フレンドリーファイア設定（チーム/全体）
        // -------------------------------------------------------
        
        // /team friendlyfire <modid|all> <true|false>
        LiteralArgumentBuilder<CommandSourceStack> ffCmd = Commands.m_82127_("friendlyfire")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82129_("modid", StringArgumentType.word())
                .suggests((ctx, suggestionsBuilder) -> {
                    // A new list is built so the extra all entry can be appended; with teams x and
                    // y the suggestions are x, y and all.
                    List<String> suggestions = new ArrayList<>(TeamManager.getAllTeamIds());
                    suggestions.add("all");
                    return SharedSuggestionProvider.m_82970_(
                        suggestions, suggestionsBuilder);
                })
                .then(Commands.m_82129_("value", StringArgumentType.word())
                    .suggests((ctx, suggestionsBuilder) -> {
                        // Only true and false are suggested, but any single word is accepted here
                        // and is parsed later by setFriendlyFire.
                        return SharedSuggestionProvider.m_82970_(
                            Arrays.asList("true", "false"), suggestionsBuilder);
                    })
                    .executes(ctx -> setFriendlyFire(
                        ctx,
                        StringArgumentType.getString(ctx, "modid"),
                        StringArgumentType.getString(ctx, "value")))));
        
        // 全てを組み立て
        builder.then(addCmd)
               .then(removeCmd)
               .then(listCmd.then(membersCmd))
               .then(joinCmd)
               .then(leaveCmd)
               .then(ffCmd);
        
        return builder;
    }
    
    // -------------------------------------------------------
    // コマンドハンドラ
    // -------------------------------------------------------
    
    private static int addTeamWithoutLeader(CommandContext<CommandSourceStack> ctx) {
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        
        // A second team for the same mod ID is refused before anything is created.
        if (TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(
                Component.m_237110_("command.mybattlemod.team.add.exists", modId));
            return 0;
        }
        
        // The no-leader form uses only the mod ID; the leader variant below also requires a living
        // entity.
        TeamManager.createTeamWithoutLeader(level, modId);
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("command.mybattlemod.team.add.success", modId), true);
        return 1;
    }
    
    private static int addTeamWithLeader(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String modId = StringArgumentType.getString(ctx, "modid");
        // Resolving the leader may throw CommandSyntaxException, which is declared and left to the
        // command dispatcher to report.
        Entity leaderEntity = EntityArgument.m_91452_(ctx, "leader");
        ServerLevel level = ctx.getSource().m_81372_();
        
        // The duplicate check runs before the leader type check, so an existing team is reported
        // even when the chosen leader is also unusable.
        if (TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(
                Component.m_237110_("command.mybattlemod.team.add.exists", modId));
            return 0;
        }
        
        // Only a living entity can lead; any other selected entity gives the invalid_leader error
        // and no team is created.
        if (leaderEntity instanceof LivingEntity le) {
            TeamManager.createTeam(level, modId, le);
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.add.success.with_leader",
                    modId, leaderEntity.m_7755_().getString()), true);
            return 1;
        } else {
            ctx.getSource().m_81352_(
                Component.m_237115_("command.mybattlemod.team.add.invalid_leader"));
            return 0;
        }
    }
    
    private static int removeTeam(CommandContext<CommandSourceStack> ctx) {
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        
        // Unknown IDs are refused here, so disbandTeam only runs for a team that exists.
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(
                Component.m_237110_("command.mybattlemod.team.remove.notfound", modId));
            return 0;
        }
        
        TeamManager.disbandTeam(level, modId);
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("command.mybattlemod.team.remove.success", modId), true);
        return 1;
    }
    
    private static int listTeams(CommandContext<CommandSourceStack> ctx) {
        Collection<TeamData> teams = TeamManager.getAllTeamsList();
        
        // With no teams the empty message is sent and 1 is returned; otherwise the result is the
        // number of teams listed.
        if (teams.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237115_("command.mybattlemod.team.list.empty"), false);
            return 1;
        }
        
        ctx.getSource().m_288197_(
            () -> Component.m_237115_("command.mybattlemod.team.list.header"), false);
        
        for (TeamData data : teams) {
            // The member count is the size of the collection from data.team.m_6809_(), and
            // leaderTag is a translated marker when a leader UUID is recorded or an empty string
            // otherwise, so a leaderless team with 3 members shows 3 and no marker.
            int memberCount = data.team.m_6809_().size();
            String leaderTag = data.leaderUUID != null
                ? Component.m_237115_("command.mybattlemod.team.list.has_leader").getString()
                : "";
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.list.entry",
                    data.modId, memberCount, leaderTag), false);
        }
        
        return teams.size();
    }
    
    private static int listMembers(CommandContext<CommandSourceStack> ctx) {
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        
        // The existence check comes first, so an unknown ID gives the notfound error rather than
        // the empty-team message.
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(
                Component.m_237110_("command.mybattlemod.team.list.members.notfound", modId));
            return 0;
        }
        
        // Members arrive as display components, and only their text is used when printing each
        // line.
        List<Component> members = TeamManager.getTeamMembers(level, modId);
        if (members.isEmpty()) {
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.list.members.empty", modId), false);
            return 1;
        }
        
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("command.mybattlemod.team.list.members.header", modId), false);
        
        for (int i = 0; i < members.size(); i++) {
            // The counter is copied to a final local because a lambda can capture only effectively
            // final variables; lines are numbered from 1, so the first member prints as two
            // spaces, then 1. and its name.
            final int index = i;
            ctx.getSource().m_288197_(
                () -> Component.m_237113_("  " + (index + 1) + ". " + members.get(index).getString()), false);
        }
        
        // Returns the number of members printed, or 1 above when the team has no members.
        return members.size();
    }
    
    private static int joinTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "target");
        String modId = StringArgumentType.getString(ctx, "modid");
        ServerLevel level = ctx.getSource().m_81372_();
        
        // The team's existence is checked before the target's type, so a missing team is reported
        // first.
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(
                Component.m_237110_("command.mybattlemod.team.join.notfound", modId));
            return 0;
        }
        
        if (target instanceof LivingEntity le) {
            // Players and other living entities both join the team named by modId.
            if (le instanceof Player player) {
                TeamManager.addPlayerToTeam(level, player, modId);
            } else {
                // Players go through addPlayerToTeam and every other living entity through
                // addEntityToTeam.
                TeamManager.addEntityToTeam(level, le, modId);
            }
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.join.success",
                    target.m_7755_().getString(), modId), true);
            return 1;
        } else {
            // A non-living target gets an error and is added to no team.
            ctx.getSource().m_81352_(
                Component.m_237115_("command.mybattlemod.team.join.target_not_living"));
            return 0;
        }
    }
    
    private static int leaveTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "target");
        ServerLevel level = ctx.getSource().m_81372_();
        
        if (target instanceof LivingEntity le) {
            // Leaving needs only a living target and no mod ID, and this handler makes no
            // membership check before reporting success.
            TeamManager.leaveTeam(level, le);
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.leave.success",
                    target.m_7755_().getString()), true);
            return 1;
        } else {
            ctx.getSource().m_81352_(
                Component.m_237115_("command.mybattlemod.team.leave.not_living"));
            return 0;
        }
    }
    
    private static int setFriendlyFire(CommandContext<CommandSourceStack> ctx, String modId, String value) {
        ServerLevel level = ctx.getSource().m_81372_();
        // Boolean.parseBoolean yields true only for true in any letter case, so every other word,
        // such as yes or 1, turns friendly fire off.
        boolean allow = Boolean.parseBoolean(value);
        
        // The all keyword is matched ignoring case and before any team lookup, so ALL also applies
        // to every team, and a team whose ID is all cannot be set on its own.
        if ("all".equalsIgnoreCase(modId)) {
            for (String id : TeamManager.getAllTeamIds()) {
                TeamManager.setTeamFriendlyFire(level, id, allow);
            }
            ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.mybattlemod.team.friendlyfire.all.success", allow), true);
            // The result is the team count read after the loop, so with no teams it is 0 even
            // though the success message was sent.
            return TeamManager.getTeamCount();
        }
        
        // For a single team an unknown ID is refused; the reply reuses the remove command's
        // notfound message key.
        if (!TeamManager.isModTeamed(modId)) {
            ctx.getSource().m_81352_(
                Component.m_237110_("command.mybattlemod.team.remove.notfound", modId));
            return 0;
        }
        
        TeamManager.setTeamFriendlyFire(level, modId, allow);
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("command.mybattlemod.team.friendlyfire.success", modId, allow), true);
        return 1;
    }
}
