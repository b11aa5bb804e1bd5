package com.cydanex.mybattlemod.manager;

import com.cydanex.mybattlemod.util.TargetGoalInstaller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * チーム本体の管理. Teams are kept by modId in the order they were made; each wraps the scoreboard
 * team of the same name. A member is the scoreboard entry of its UUID string.
 */
public class TeamCoreManager {

    private static final Map<String, TeamData> TEAMS = new LinkedHashMap<>();

    /**
     * New teams take these in turn. Every one has a bar colour in BossWandItem's CHAT_TO_BOSS.
     */
    private static final ChatFormatting[] TEAM_COLORS = {
            ChatFormatting.RED, ChatFormatting.BLUE, ChatFormatting.GREEN, ChatFormatting.YELLOW,
            ChatFormatting.LIGHT_PURPLE, ChatFormatting.AQUA, ChatFormatting.DARK_RED, ChatFormatting.DARK_BLUE,
            ChatFormatting.DARK_GREEN, ChatFormatting.GOLD, ChatFormatting.DARK_PURPLE, ChatFormatting.DARK_AQUA
    };
    private static int nextColorIndex = 0;

    /* =========================================================
       アクセサ
       ========================================================= */
    public static boolean isModTeamed(String modId) {
        return TEAMS.containsKey(modId);
    }

    public static TeamData getTeamData(String modId) {
        return TEAMS.get(modId);
    }

    public static UUID getLeaderUUID(String modId) {
        TeamData data = TEAMS.get(modId);
        return data != null ? data.leaderUUID : null;
    }

    public static int getTeamCount() {
        return TEAMS.size();
    }

    /**
     * Copies, so callers may disband teams while they walk the result.
     */
    public static Collection<TeamData> getAllTeamsList() {
        return new ArrayList<>(TEAMS.values());
    }

    public static Collection<String> getAllTeamIds() {
        return new ArrayList<>(TEAMS.keySet());
    }

    /* =========================================================
       作成 / 解散
       ========================================================= */
    public static TeamData createTeamWithoutLeader(ServerLevel level, String modId) {
        return createTeam(level, modId, null);
    }

    /**
     * The leader joins first, then every living non-player entity of the mod in this level.
     */
    public static TeamData createTeam(ServerLevel level, String modId, @Nullable LivingEntity leader) {
        Scoreboard scoreboard = level.m_6188_();
        PlayerTeam team = scoreboard.m_83489_(modId);
        if (team == null) team = scoreboard.m_83492_(modId);

        ChatFormatting color = TEAM_COLORS[nextColorIndex];
        nextColorIndex = (nextColorIndex + 1) % TEAM_COLORS.length;

        TeamData data = new TeamData(modId, team,
                leader != null ? leader.m_20148_() : null,
                leader != null ? String.valueOf(BuiltInRegistries.f_256780_.m_7981_(leader.m_6095_())) : null,
                color);
        TEAMS.put(modId, data);

        if (leader != null) joinTeam(level, leader, data);
        for (Entity e : level.m_8583_()) {
            if (e != leader && e instanceof LivingEntity living && !(e instanceof Player) && modId.equals(getModId(living))) {
                joinTeam(level, living, data);
            }
        }
        return data;
    }

    /**
     * Members found in this level leave first; then the scoreboard team, the display settings and
     * the alliance membership go.
     */
    public static void disbandTeam(ServerLevel level, String modId) {
        TeamData data = TEAMS.remove(modId);
        if (data == null) return;

        for (String member : new ArrayList<>(data.team.m_6809_())) {
            if (findMember(level, member) instanceof LivingEntity living) {
                leaveTeam(level, living);
            }
        }
        level.m_6188_().m_83475_(data.team);
        DisplayManager.removeTeam(modId);
        if (AllianceManager.getAllianceNumber(modId) != -1) {
            AllianceManager.splitAlliance(List.of(modId), level);
        }
    }

    public static void disbandAllTeams(ServerLevel level) {
        for (String modId : getAllTeamIds()) {
            disbandTeam(level, modId);
        }
    }

    /* =========================================================
       メンバー操作
       ========================================================= */
    public static void addEntityToTeam(ServerLevel level, LivingEntity entity) {
        addEntityToTeam(level, entity, false);
    }

    /**
     * Players are left to addPlayerToTeam. An entity already on a scoreboard team keeps it unless
     * force is set; then it moves to the team of its own mod.
     */
    public static void addEntityToTeam(ServerLevel level, LivingEntity entity, boolean force) {
        if (entity instanceof Player) return;
        TeamData data = TEAMS.get(getModId(entity));
        if (data == null) return;
        if (!force && level.m_6188_().m_83500_(entity.m_20148_().toString()) != null) return;
        joinTeam(level, entity, data);
    }

    /**
     * Puts a non-player entity on the named team, whatever its own mod. The team must exist.
     */
    public static void addEntityToTeam(ServerLevel level, LivingEntity entity, String modId) {
        joinTeam(level, entity, TEAMS.get(modId));
    }

    public static void addPlayerToTeam(ServerLevel level, Player player, String modId) {
        level.m_6188_().m_6546_(player.m_20148_().toString(), TEAMS.get(modId).team);
    }

    /**
     * Does nothing for an entity that is on no team.
     */
    public static void leaveTeam(ServerLevel level, LivingEntity entity) {
        if (!level.m_6188_().m_83495_(entity.m_20148_().toString())) return;
        entity.m_6593_(null);
        entity.m_20340_(false);
        NameUpdateManager.removeOriginalName(entity.m_20148_());
        if (entity instanceof Mob mob) {
            TargetGoalInstaller.restoreDefaultTargetGoals(mob);
        }
    }

    private static void joinTeam(ServerLevel level, LivingEntity entity, TeamData data) {
        level.m_6188_().m_6546_(entity.m_20148_().toString(), data.team);
        // 装飾前の名前を先に保存する
        NameUpdateManager.saveOriginalName(entity);
        NameUpdateManager.updateCustomName(entity, data);
        if (entity instanceof Mob mob) {
            TargetGoalInstaller.addAttackAnyEnemyTeamGoal(mob);
        }
    }

    /* =========================================================
       取得
       ========================================================= */
    /**
     * A member found in this level shows its name; any other entry shows as it is.
     */
    public static List<Component> getTeamMembers(ServerLevel level, String modId) {
        List<Component> members = new ArrayList<>();
        TeamData data = TEAMS.get(modId);
        if (data == null) return members;
        for (String member : data.team.m_6809_()) {
            Entity e = findMember(level, member);
            members.add(e != null ? e.m_7755_() : Component.m_237113_(member));
        }
        return members;
    }

    public static List<Mob> getAllMobsInTeam(ServerLevel level, String modId) {
        List<Mob> mobs = new ArrayList<>();
        TeamData data = TEAMS.get(modId);
        if (data == null) return mobs;
        for (String member : data.team.m_6809_()) {
            if (findMember(level, member) instanceof Mob mob) mobs.add(mob);
        }
        return mobs;
    }

    public static void setTeamFriendlyFire(ServerLevel level, String modId, boolean allow) {
        TeamData data = TEAMS.get(modId);
        if (data != null) data.setAllowFriendlyFire(allow);
    }

    public static void refreshAllMembersTargets(ServerLevel level) {
        TargetGoalInstaller.refreshAllActiveMobs(level);
    }

    /* =========================================================
       ユーティリティ
       ========================================================= */
    @Nullable
    private static String getModId(LivingEntity entity) {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        return key != null ? key.m_135827_() : null;
    }

    /**
     * Entries that are not UUID strings, such as player names, find nothing.
     */
    @Nullable
    private static Entity findMember(ServerLevel level, String member) {
        try {
            return level.m_8791_(UUID.fromString(member));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
