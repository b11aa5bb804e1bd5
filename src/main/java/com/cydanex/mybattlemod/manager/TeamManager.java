/*
 * Gives the rest of the mod one static entry point for team, alliance and name-display operations,
 * and most methods just forward to TeamCoreManager, AllianceManager, DisplayManager or
 * NameUpdateManager, which hold the state. The methods written out here look up each entity's
 * scoreboard team by its UUID string. They map that PlayerTeam back to a TeamData by identity over
 * getAllTeamsList and answer same-team, friendly-fire and alliance questions from the result.
 * checkAllLeadersAlive searches every server level for each team leader and disbands teams whose
 * leader is gone.
 */
package com.cydanex.mybattlemod.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;

public class TeamManager {

    public static boolean isModTeamed(String modId) { return TeamCoreManager.isModTeamed(modId); }
    public static TeamData getTeamData(String modId) { return TeamCoreManager.getTeamData(modId); }
    public static UUID getLeaderUUID(String modId) { return TeamCoreManager.getLeaderUUID(modId); }
    public static int getTeamCount() { return TeamCoreManager.getTeamCount(); }
    public static Collection<TeamData> getAllTeamsList() { return TeamCoreManager.getAllTeamsList(); }
    public static Collection<String> getAllTeamIds() { return TeamCoreManager.getAllTeamIds(); }

    public static TeamData createTeamWithoutLeader(ServerLevel level, String modId) { return TeamCoreManager.createTeamWithoutLeader(level, modId); }
    public static TeamData createTeam(ServerLevel level, String modId, LivingEntity leader) { return TeamCoreManager.createTeam(level, modId, leader); }
    public static void disbandTeam(ServerLevel level, String modId) { TeamCoreManager.disbandTeam(level, modId); }
    public static void disbandAllTeams(ServerLevel level) { TeamCoreManager.disbandAllTeams(level); }

    public static void addEntityToTeam(ServerLevel level, LivingEntity entity) { TeamCoreManager.addEntityToTeam(level, entity); }
    public static void addEntityToTeam(ServerLevel level, LivingEntity entity, boolean force) { TeamCoreManager.addEntityToTeam(level, entity, force); }
    public static void addEntityToTeam(ServerLevel level, LivingEntity entity, String modId) { TeamCoreManager.addEntityToTeam(level, entity, modId); }
    public static void addPlayerToTeam(ServerLevel level, Player player, String modId) { TeamCoreManager.addPlayerToTeam(level, player, modId); }
    public static void leaveTeam(ServerLevel level, LivingEntity entity) { TeamCoreManager.leaveTeam(level, entity); }

    public static List<Component> getTeamMembers(ServerLevel level, String modId) { return TeamCoreManager.getTeamMembers(level, modId); }
    public static List<Mob> getAllMobsInTeam(ServerLevel level, String modId) { return TeamCoreManager.getAllMobsInTeam(level, modId); }
    public static void setTeamFriendlyFire(ServerLevel level, String modId, boolean allow) { TeamCoreManager.setTeamFriendlyFire(level, modId, allow); }
    public static void refreshAllMembersTargets(ServerLevel level) { TeamCoreManager.refreshAllMembersTargets(level); }

    public static int getAllianceNumber(String team) { return AllianceManager.getAllianceNumber(team); }
    public static String getAllianceIcon(String team) { return AllianceManager.getAllianceIcon(team); }
    public static void mergeAlliances(Collection<String> teams, ServerLevel level) { AllianceManager.mergeAlliances(teams, level); }
    public static void splitAlliance(Collection<String> teams, ServerLevel level) { AllianceManager.splitAlliance(teams, level); }
    public static Set<String> getAllianceMembers(String team) { return AllianceManager.getAllianceMembers(team); }
    public static Set<String> getAllianceMembersByNumber(int allianceNum) { return AllianceManager.getAllianceMembersByNumber(allianceNum); }
    public static int getMaxAllianceNumber() { return AllianceManager.getMaxAllianceNumber(); }
    public static boolean areTeamsFriendly(String teamA, String teamB) { return AllianceManager.areTeamsFriendly(teamA, teamB); }
    public static void deleteAlliance(int allianceId, ServerLevel level) { AllianceManager.deleteAlliance(allianceId, level); }

    public static void setShowModId(String team, boolean show) { DisplayManager.setShowModId(team, show); }
    public static boolean isShowModId(String team) { return DisplayManager.isShowModId(team); }
    public static void setShowAllianceIcon(String team, boolean show) { DisplayManager.setShowAllianceIcon(team, show); }
    public static boolean isShowAllianceIcon(String team) { return DisplayManager.isShowAllianceIcon(team); }
    public static void setShowName(String team, boolean show) { DisplayManager.setShowName(team, show); }
    public static boolean isShowName(String team) { return DisplayManager.isShowName(team); }

    public static void setShowModIdForRange(String range, boolean show) { DisplayManager.setShowModIdForRange(range, show); }
    public static void setShowAllianceIconForRange(String range, boolean show) { DisplayManager.setShowAllianceIconForRange(range, show); }
    public static void setShowNameForRange(String range, boolean show) { DisplayManager.setShowNameForRange(range, show); }
    public static void setShowBothForRange(String range, boolean show) { DisplayManager.setShowBothForRange(range, show); }
    public static void disableAllDisplayOptions() { DisplayManager.disableAllDisplayOptions(); }

    public static void refreshAllDisplayNames(ServerLevel level) { NameUpdateManager.refreshAllDisplayNames(level); }
    public static void clearAllCustomNames(ServerLevel level) { NameUpdateManager.clearAllCustomNames(level); }

    /**
     * True only when both entities are non-null and are registered under the very same PlayerTeam
     * object; two entities with no team give false, not true.
     */
    public static boolean isSameTeam(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        Scoreboard sb = a.m_9236_().m_6188_();
        PlayerTeam ta = sb.m_83500_(a.m_20148_().toString());
        PlayerTeam tb = sb.m_83500_(b.m_20148_().toString());
        return ta != null && tb != null && ta == tb;
    }

    // スコアボードのチームから対応するTeamDataを取得する
    public static TeamData getTeamDataByTeam(Team team) {
        // Linear scan comparing by reference, so a scoreboard team that no TeamData wraps yields
        // null; the callers below treat that null as an unmanaged team.
        for (TeamData td : getAllTeamsList()) {
            if (td.team == team) return td;
        }
        return null;
    }

    /**
     * Friendly fire is blocked only between two members of one managed team. A missing team, two
     * different teams (even allied ones) or an unmanaged shared team all return true, and only a
     * shared managed team defers to its allowFriendlyFire setting. For example, two mobs both in
     * team X whose TeamData disallows friendly fire give false.
     */
    public static boolean canCauseFriendlyDamage(LivingEntity attacker, LivingEntity victim) {
        Scoreboard sb = attacker.m_9236_().m_6188_();
        PlayerTeam attackerTeam = sb.m_83500_(attacker.m_20148_().toString());
        PlayerTeam victimTeam = sb.m_83500_(victim.m_20148_().toString());

        if (attackerTeam == null || victimTeam == null) return true;
        if (attackerTeam != victimTeam) return true;

        TeamData td = getTeamDataByTeam(attackerTeam);
        if (td == null) return true;

        return td.isAllowFriendlyFire();
    }

    /**
     * Works in team ids rather than PlayerTeam objects: each entity's scoreboard team is resolved
     * to the modId of the TeamData wrapping it, and those ids go to areTeamsFriendly. Null
     * entities, an entity without a team, or a team no TeamData wraps all give false.
     */
    public static boolean areEntitiesFriendly(LivingEntity a, LivingEntity b) {
        if (a == null || b == null) return false;
        Scoreboard sb = a.m_9236_().m_6188_();
        PlayerTeam ta = sb.m_83500_(a.m_20148_().toString());
        PlayerTeam tb = sb.m_83500_(b.m_20148_().toString());
        if (ta == null || tb == null) return false;

        String modIdA = null;
        String modIdB = null;
        // Both ids are filled in one pass over all teams; the loop does not stop early, so if two
        // TeamData held the same PlayerTeam the later one would win.
        for (TeamData td : getAllTeamsList()) {
            if (td.team == ta) modIdA = td.modId;
            if (td.team == tb) modIdB = td.modId;
        }
        if (modIdA == null || modIdB == null) return false;

        return areTeamsFriendly(modIdA, modIdB);
    }

    /**
     * Teams whose leader can't be found in any level of the server, or isn't alive, are disbanded
     * and announced.
     */
    public static void checkAllLeadersAlive(ServerLevel serverLevel) {
        // Team ids are gathered first and disbanded in a second loop, so the team list is not
        // changed while it is still being iterated.
        List<String> teamsToDisband = new ArrayList<>();
        for (TeamData td : getAllTeamsList()) {
            // Teams with a null leaderUUID are never disbanded by this check.
            if (td.leaderUUID != null) {
                Entity e = null;
                // Every level of the server is asked, since the leader may be in a level other
                // than serverLevel; after a hit the null check skips the remaining levels, though
                // the loop still runs to the end.
                for (ServerLevel world : serverLevel.m_7654_().m_129785_()) {
                    if (e == null) e = world.m_8791_(td.leaderUUID);
                }
                // A leader that is found but no longer alive counts the same as one that was not
                // found.
                if (e == null || !e.m_6084_()) {
                    teamsToDisband.add(td.modId);
                }
            }
        }
        for (String modId : teamsToDisband) {
            disbandTeam(serverLevel, modId);
            // The count is read after each disband, so each message shows the number left at that
            // moment: with 5 teams and 2 to disband, players see 4 and then 3.
            int remainingTeams = getTeamCount();
            serverLevel.m_6907_().forEach(p ->
                    p.m_213846_(Component.m_237110_("message.mybattlemod.leader_disappeared", modId, remainingTeams))
            );
        }
    }
}
