/*
 * Runs two-team battles between every living entity whose registry namespace matches one of two
 * given mod ids, each team headed by a marked leader. startBattle records the battle in three
 * static maps, marks both leaders, scans the level to fill both UUID team sets and gives each Mob
 * an attack goal against the other team's set. onEntityJoin adds later arrivals to a running
 * battle, and tick checks leaders each call, announces a dead leader and hands the battle to
 * endBattle, which unmarks leaders and queues goal removal. All state is static and shared by
 * every level.
 */
package com.cydanex.mybattlemod.manager;

import com.cydanex.mybattlemod.util.TargetGoalInstaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

/**
 * 负责将两个模组所有生物编入两个队伍并展开对战。
 * 以带有“领主标记”的两个生物的死亡作为判定依据。
 */
public class ModBattleManager {
    /**
     * Battle id to battle; every battle that is running lives here until endBattle removes it, and
     * tick and onEntityJoin iterate over it.
     */
    private static final Map<UUID, Battle> ACTIVE_BATTLES = new HashMap<>();
    // 领主 UUID -> 战斗 ID
    private static final Map<UUID, UUID> LEADER_TO_BATTLE = new HashMap<>();
    // 触发玩家 UUID -> 战斗 ID
    private static final Map<UUID, UUID> PLAYER_TO_BATTLE = new HashMap<>();

    public static void startBattle(UUID battleId, String modIdA, String modIdB,
                                   LivingEntity leaderA, LivingEntity leaderB, ServerLevel level, UUID playerOwner) {
        // Only the leaders' UUIDs are kept, so later lookups must fetch the entities from a level
        // again, and a leader missing there is not treated as dead.
        Battle battle = new Battle(battleId, modIdA, modIdB, leaderA.m_20148_(), leaderB.m_20148_(), playerOwner);
        ACTIVE_BATTLES.put(battleId, battle);
        LEADER_TO_BATTLE.put(leaderA.m_20148_(), battleId);
        LEADER_TO_BATTLE.put(leaderB.m_20148_(), battleId);
        // A player who starts a second battle overwrites the first mapping, so this map keeps only
        // that player's latest battle.
        PLAYER_TO_BATTLE.put(playerOwner, battleId);

        // 赋予领主领主标记（永久发光，不显示粒子）
        leaderA.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Integer.MAX_VALUE, 0, false, false));
        leaderB.m_7292_(new MobEffectInstance(MobEffects.f_19619_, Integer.MAX_VALUE, 0, false, false));

        // 收集所有属于对应 modId 的生物，分配到两个队伍
        addAllEntitiesOfModToBattle(level, modIdA, battle.teamAUUIDs, battle.teamBUUIDs);
        // The team sets are passed crosswise: modIdA entities join team A and get a goal aimed at
        // team B, and modIdB entities the reverse.
        addAllEntitiesOfModToBattle(level, modIdB, battle.teamBUUIDs, battle.teamAUUIDs);

        // 为两位领主设置互相攻击目标
        if (leaderA instanceof Mob mobA) {
            // The leaders get the goal here whatever their own namespace is, since the scan above
            // only covers entities of the two mod ids.
            TargetGoalInstaller.addAttackOpponentGoal(mobA, battle.teamBUUIDs);
        }
        if (leaderB instanceof Mob mobB) {
            TargetGoalInstaller.addAttackOpponentGoal(mobB, battle.teamAUUIDs);
        }
    }

    public static void endBattle(UUID battleId, ServerLevel level) {
        Battle battle = ACTIVE_BATTLES.remove(battleId);
        // A second end call, or one with an unknown id, returns here and changes nothing.
        if (battle == null) return;

        // 清理领主映射
        LEADER_TO_BATTLE.remove(battle.leaderAUUID);
        LEADER_TO_BATTLE.remove(battle.leaderBUUID);
        // The two-argument remove clears the player entry only if it still points at this battle,
        // so a newer battle started by the same player keeps its mapping.
        PLAYER_TO_BATTLE.remove(battle.playerOwner, battleId);

        // 移除领主标记
        Entity leaderA = level.m_8791_(battle.leaderAUUID);
        Entity leaderB = level.m_8791_(battle.leaderBUUID);
        if (leaderA instanceof LivingEntity livingA) {
            livingA.m_21195_(MobEffects.f_19619_);
        }
        if (leaderB instanceof LivingEntity livingB) {
            livingB.m_21195_(MobEffects.f_19619_);
        }

        // 收集所有需要清理目标的战斗生物
        List<Mob> mobsToClear = new ArrayList<>();
        // Only mobs found in this level that pass the liveness check are collected, so team
        // members in other levels or unloaded chunks keep their goals.
        for (UUID eid : battle.teamAUUIDs) {
            Entity e = level.m_8791_(eid);
            if (e instanceof Mob mob && mob.m_6084_()) {
                mobsToClear.add(mob);
            }
        }
        for (UUID eid : battle.teamBUUIDs) {
            Entity e = level.m_8791_(eid);
            if (e instanceof Mob mob && mob.m_6084_()) {
                mobsToClear.add(mob);
            }
        }

        // The mobs were copied into mobsToClear first, so emptying the sets does not change what
        // the queued task clears.
        battle.teamAUUIDs.clear();
        battle.teamBUUIDs.clear();

        // 交由服务器任务队列稍后清理目标
        level.m_7654_().execute(() -> {
            for (Mob mob : mobsToClear) {
                TargetGoalInstaller.removeAttackOpponentGoal(mob);
            }
        });
    }

    private static void addAllEntitiesOfModToBattle(ServerLevel level, String modId, Set<UUID> ownTeamSet, Set<UUID> enemyTeamSet) {
        // Every entity currently in the level is checked; for example an entity whose type key is
        // "x:zombie" joins ownTeamSet when modId is "x".
        StreamSupport.stream(level.m_142646_().m_142273_().spliterator(), false)
                .filter(e -> e instanceof LivingEntity)
                .map(e -> (LivingEntity) e)
                .filter(e -> {
                    ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(e.m_6095_());
                    // A type with no registry key is skipped.
                    return key != null && key.m_135827_().equals(modId);
                })
                .forEach(entity -> {
                    ownTeamSet.add(entity.m_20148_());
                    if (entity instanceof Mob mob) {
                        TargetGoalInstaller.addAttackOpponentGoal(mob, enemyTeamSet);
                    }
                });
    }

    public static void onEntityJoin(ServerLevel level, LivingEntity entity) {
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (key == null) return;
        String modId = key.m_135827_();

        // The first battle whose mod id matches takes the entity, testing modIdA before modIdB;
        // HashMap iteration order decides which battle wins when several share a mod.
        for (Battle battle : ACTIVE_BATTLES.values()) {
            if (modId.equals(battle.modIdA)) {
                battle.teamAUUIDs.add(entity.m_20148_());
                if (entity instanceof Mob mob) {
                    TargetGoalInstaller.addAttackOpponentGoal(mob, battle.teamBUUIDs);
                }
                break;
            } else if (modId.equals(battle.modIdB)) {
                battle.teamBUUIDs.add(entity.m_20148_());
                if (entity instanceof Mob mob) {
                    TargetGoalInstaller.addAttackOpponentGoal(mob, battle.teamAUUIDs);
                }
                break;
            }
        }
    }

    public static void tick(ServerLevel level) {
        List<UUID> toRemove = new ArrayList<>();
        // Battles from every level are checked here. A leader not found in this level may be in
        // another level or an unloaded chunk, so only a leader found and not alive counts as dead.
        for (Map.Entry<UUID, Battle> entry : ACTIVE_BATTLES.entrySet()) {
            UUID battleId = entry.getKey();
            Battle battle = entry.getValue();

            Entity leaderA = level.m_8791_(battle.leaderAUUID);
            Entity leaderB = level.m_8791_(battle.leaderBUUID);
            // A leader lookup that returns null gives false here, so only a leader found in this
            // level and failing the liveness check ends the battle.
            boolean aDead = leaderA != null && !leaderA.m_6084_();
            boolean bDead = leaderB != null && !leaderB.m_6084_();

            if (aDead || bDead) {
                // Ids are collected and ended after the loop because endBattle removes from
                // ACTIVE_BATTLES, which would break this iteration.
                toRemove.add(battleId);
                // 广播战败消息
                String deadName = aDead ? (leaderA == null ? "带头生物A" : leaderA.m_7755_().getString())
                                        : (leaderB == null ? "带头生物B" : leaderB.m_7755_().getString());
                Component msg = Component.m_237110_("message.mybattlemod.leader_death", deadName);
                // Only players in this level receive the message.
                level.m_6907_().forEach((ServerPlayer p) ->
                        p.m_213846_(msg)
                );
            }
        }
        for (UUID battleId : toRemove) {
            endBattle(battleId, level);
        }
    }

    /**
     * Returns null when the UUID is not a leader of any running battle.
     */
    public static UUID getBattleIdByLeader(UUID leaderUUID) {
        return LEADER_TO_BATTLE.get(leaderUUID);
    }

    /**
     * Returns null when the player has no mapped battle.
     */
    public static UUID getBattleIdByPlayer(UUID playerUUID) {
        return PLAYER_TO_BATTLE.get(playerUUID);
    }

    /**
     * Holds the fixed identity of one battle plus its two team sets, which startBattle and
     * onEntityJoin fill and endBattle clears.
     */
    public static class Battle {
        public final UUID battleId;
        public final String modIdA;
        public final String modIdB;
        public final UUID leaderAUUID;
        public final UUID leaderBUUID;
        public final UUID playerOwner;
        /**
         * Team sets are mutable and handed to TargetGoalInstaller, so later additions by
         * onEntityJoin modify the same set objects those calls received.
         */
        public final Set<UUID> teamAUUIDs = new HashSet<>();
        public final Set<UUID> teamBUUIDs = new HashSet<>();

        public Battle(UUID battleId, String modIdA, String modIdB, UUID leaderAUUID, UUID leaderBUUID, UUID playerOwner) {
            this.battleId = battleId;
            this.modIdA = modIdA;
            this.modIdB = modIdB;
            this.leaderAUUID = leaderAUUID;
            this.leaderBUUID = leaderBUUID;
            this.playerOwner = playerOwner;
        }
    }
}
