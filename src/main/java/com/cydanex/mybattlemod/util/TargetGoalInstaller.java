/*
 * Installs a team-based target goal on mobs that picks the nearest living entity within a
 * configurable range whose scoreboard team differs from the mob's and is not allied according to
 * TeamManager. ACTIVE_GOALS remembers the goal installed for each mob UUID, so reinstalling
 * removes the old one first, and removal stops the wrapped goal before unlinking it. A static
 * switch decides whether vanilla target goals are stripped on install, and
 * restoreDefaultTargetGoals puts a player-targeting goal back for monsters and raiders.
 */
package com.cydanex.mybattlemod.util;

import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

public class TargetGoalInstaller {

    /**
     * Holds one custom goal per mob UUID; an entry is dropped only by
     * removeAttackAnyEnemyTeamGoal, so a mob never passed to it keeps its entry.
     */
    private static final ConcurrentHashMap<UUID, CustomTargetGoal> ACTIVE_GOALS = new ConcurrentHashMap<>();

    // バニラTargetGoal置き換え有効/無効
    private static boolean replaceVanillaGoals = true;

    // サイトレンジ設定
    private static int sightRange = 128;
    public static final int MAX_SIGHT_RANGE = 1024;

    // --- 設定用 API ---
    public static boolean isReplaceVanillaGoals() {
        return replaceVanillaGoals;
    }

    public static void setReplaceVanillaGoals(boolean replace) {
        replaceVanillaGoals = replace;
    }

    public static int getSightRange() {
        return sightRange;
    }

    public static void setSightRange(int range) {
        // Clamps into 1..MAX_SIGHT_RANGE: 0 becomes 1, 5000 becomes 1024, 300 stays 300. Scans
        // read the value each time, so a change reaches already installed goals at once.
        sightRange = Math.max(1, Math.min(range, MAX_SIGHT_RANGE));
    }

    /** Mob のバニラのターゲットゴール（NearestAttackableTargetGoal / HurtByTargetGoal）を削除 */
    private static void clearAllVanillaTargetGoals(Mob mob) {
        // NearestAttackableTargetGoal is matched by type, which also catches its subclasses, but
        // HurtByTargetGoal only by exact simple class name, so a subclass with another name stays.
        mob.f_21346_.m_148105_().removeIf(wg -> {
            Goal g = wg.m_26015_();
            boolean vanilla = g instanceof NearestAttackableTargetGoal
                    || g.getClass().getSimpleName().equals("HurtByTargetGoal");
            // A running goal is stopped first, or it would keep the target flag after removal.
            if (vanilla) wg.m_8041_();
            return vanilla;
        });
        // The current target is cleared as well, so the mob does not keep chasing something a
        // removed goal chose.
        mob.m_6710_(null);
    }

    /** Mob にカスタムターゲットゴールを追加 */
    public static void addAttackAnyEnemyTeamGoal(Mob mob) {
        // Removing any earlier goal first keeps repeated calls from stacking custom goals on one
        // mob.
        removeAttackAnyEnemyTeamGoal(mob);

        // The switch is read only at install time; toggling it later does not change goals already
        // on a mob.
        if (replaceVanillaGoals) {
            clearAllVanillaTargetGoals(mob);
        }

        CustomTargetGoal goal = new CustomTargetGoal(mob);
        mob.f_21346_.m_25352_(2, goal);
        ACTIVE_GOALS.put(mob.m_20148_(), goal);
    }

    public static void removeAttackAnyEnemyTeamGoal(Mob mob) {
        CustomTargetGoal old = ACTIVE_GOALS.remove(mob.m_20148_());
        if (old != null) mob.f_21346_.m_148105_().removeIf(wg -> {
            if (wg.m_26015_() != old) return false;
            wg.m_8041_(); // 実行中なら停止してから外す
            return true;
        });
        mob.m_6710_(null);
    }

    public static void refreshAllActiveMobs(ServerLevel level) {
        for (TeamData td : TeamManager.getAllTeamsList()) {
            // Member entries that are not UUID strings make UUID.fromString throw and are skipped
            // by the empty catch; only Mob entities found in the given level get the goal
            // reinstalled.
            for (String uuidStr : td.team.m_6809_()) {
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    Entity e = level.m_8791_(uuid);
                    if (e instanceof Mob mob) {
                        addAttackAnyEnemyTeamGoal(mob);
                    }
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    public static void restoreDefaultTargetGoals(Mob mob) {
        removeAttackAnyEnemyTeamGoal(mob);
        // Only Monster and Raider instances get a player-targeting goal back; other mobs are left
        // with no target goal from this class, and removed HurtByTargetGoal instances are not
        // restored.
        if (mob instanceof Monster || mob instanceof Raider) {
            NearestAttackableTargetGoal<Player> goal = new NearestAttackableTargetGoal<>(mob, Player.class, 10, true, true, null);
            mob.f_21346_.m_25352_(1, goal);
        }
    }

    private static class CustomTargetGoal extends Goal {
        private final Mob mob;
        @Nullable
        private LivingEntity target;
        private int scanCooldown = 0; // 再スキャンまでの待機回数

        public CustomTargetGoal(Mob mob) {
            this.mob = mob;
        }

        @Override
        public boolean m_8036_() {
            // The cached target is reused while the cooldown counts down and the target is alive
            // and still an enemy; otherwise the cooldown resets to 5 and a full scan runs. The
            // decrement always happens, so after a scan the next five calls with a valid target
            // return true without scanning, and the sixth, seeing 0, scans again.
            if (scanCooldown-- > 0 && target != null && target.m_6084_() && isEnemy(target)) return true;
            scanCooldown = 5; // 5回ごとに再スキャン
            return findNewTarget();
        }

        private boolean findNewTarget() {
            Scoreboard scoreboard = mob.m_9236_().m_6188_();
            PlayerTeam mobTeam = scoreboard.m_83500_(mob.m_20148_().toString());
            if (mobTeam == null) return false;

            double nearestDistSq = Double.MAX_VALUE;
            LivingEntity nearest = null;

            int range = sightRange; // 設定値を使用
            // The search area is the mob's bounding box grown by range on every side, a box rather
            // than a sphere, so corners reach beyond range; candidates are then ranked by squared
            // distance.
            List<LivingEntity> candidates = mob.m_9236_().m_6443_(
                    LivingEntity.class,
                    mob.m_20191_().m_82400_(range),
                    EntitySelector.f_20406_
            );

            for (LivingEntity entity : candidates) {
                if (entity == mob) continue;
                PlayerTeam entityTeam = scoreboard.m_83500_(entity.m_20148_().toString());
                // Entities without a team are skipped, so a teamed mob never picks unteamed
                // players or animals here.
                if (entityTeam == null || mobTeam.equals(entityTeam) || TeamManager.areEntitiesFriendly(mob, entity)) continue;
                double distSq = mob.m_20280_(entity);
                if (distSq < nearestDistSq) {
                    nearestDistSq = distSq;
                    nearest = entity;
                }
            }

            target = nearest;
            return target != null;
        }

        private boolean isEnemy(LivingEntity entity) {
            if (entity == null || !entity.m_6084_()) return false;
            Scoreboard scoreboard = mob.m_9236_().m_6188_();
            PlayerTeam mobTeam = scoreboard.m_83500_(mob.m_20148_().toString());
            if (mobTeam == null) return false;

            if (entity instanceof Player player && (player.m_7500_() || player.m_5833_())) return false;

            PlayerTeam entityTeam = scoreboard.m_83500_(entity.m_20148_().toString());
            if (entityTeam == null) return false;

            if (TeamManager.areEntitiesFriendly(mob, entity)) return false;

            return !mobTeam.equals(entityTeam);
        }

        @Override
        public boolean m_8045_() {
            return target != null && target.m_6084_() && isEnemy(target);
        }

        @Override
        public void m_8056_() {
            mob.m_6710_(target);
        }

        @Override
        public void m_8041_() {
            mob.m_6710_(null);
            target = null;
        }

        @Override
        public void m_8037_() {
            // The target is re-checked on every call; when it dies or turns friendly the cooldown
            // is zeroed so the next m_8036_ call rescans at once instead of waiting.
            if (target != null && target.m_6084_() && isEnemy(target)) {
                mob.m_6710_(target);
            } else {
                mob.m_6710_(null);
                target = null;
                scanCooldown = 0; // 即再スキャン
            }
        }
    }
}
