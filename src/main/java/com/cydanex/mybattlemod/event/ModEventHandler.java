/*
 * Reacts to game events to keep teams, boss bars and wand effects in step. Living entities joining
 * a level are added to a team. A dying team leader disbands its team and notifies that level's
 * players, and any dying entity loses its boss bar. At the end of each server tick, boss bar
 * progress is updated, bars whose entity is missing from the overworld are pruned, colored rings
 * are drawn, move wand work and leader checks run, and names are refreshed periodically. Attacks
 * between living entities are cancelled when TeamManager forbids friendly damage.
 */
package com.cydanex.mybattlemod.event;

import com.cydanex.mybattlemod.item.BossWandItem;
import com.cydanex.mybattlemod.item.MoveWandItem;
import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public class ModEventHandler {

    // --- 名前更新タイマー ---
    private int nameRefreshTick = 0;
    private static final int NAME_REFRESH_INTERVAL = 40; // 2秒ごと（40ティック）

    // --- 1. エンティティがワールドに参加/リロードした時の処理 ---
    @SubscribeEvent
    public void onEntityJoin(EntityJoinLevelEvent event) {
        // The early return on this level flag is what keeps the ServerLevel cast below from
        // failing; non-living entities are skipped.
        if (event.getLevel().f_46443_) return;

        if (event.getEntity() instanceof LivingEntity livingEntity) {
            TeamManager.addEntityToTeam((ServerLevel) event.getLevel(), livingEntity);
        }
    }

    // --- 2. Mobが死亡した時の処理 ---
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // 2-1. チームリーダーの死亡判定
        String modId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135827_();
        TeamData data = TeamManager.getTeamData(modId);

        // Only the recorded leader, matched by UUID, triggers disbanding; missing team data or a
        // null leader skips this block.
        if (data != null && data.leaderUUID != null && data.leaderUUID.equals(entity.m_20148_())) {

            // 即座にチーム解散処理を開始
            TeamManager.disbandTeam((ServerLevel) entity.m_9236_(), modId);

            // プレイヤーへの通知
            int remaining = TeamManager.getTeamCount();
            // The count is read after disbandTeam has run, so the message reports the number as it
            // stands once this team is handled.
            Component msg = Component.m_237110_(
                    "message.mybattlemod.leader_death",
                    entity.m_7755_().getString(),
                    modId,
                    remaining
            );

            // 同じワールドのプレイヤーに通知
            entity.m_9236_().m_6907_().forEach(p -> p.m_213846_(msg));
        }

        // 2-2. ボスバー関連データの削除（死亡したエンティティのボスバーを削除）
        BossWandItem.removeBossBar(entity.m_20148_());
    }

    // --- 3. サーバー側のティック処理 (ボスバー・パーティクル) ---
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            // ボスバーとパーティクルの処理はオーバーワールドで実行
            ServerLevel world = event.getServer().m_129783_();

            // --- 3-1. ボスバー表示管理 (Map<UUID, ServerBossEvent>) ---
            List<UUID> toRemove = new ArrayList<>();

            // Only the overworld is searched, so a bar whose entity is in another dimension counts
            // as missing and is removed below.
            for (Map.Entry<UUID, ServerBossEvent> entry : BossWandItem.getActiveBossBars().entrySet()) {
                UUID entityUUID = entry.getKey();
                Entity entity = world.m_8791_(entityUUID);

                if (entity instanceof LivingEntity living) {
                    // ボスバーを更新
                    float currentHealth = living.m_21223_();
                    float maxHealth = living.m_21233_();
                    // Progress is the health fraction, e.g. 15 of 20 health gives 0.75.
                    float progress = currentHealth / maxHealth;
                    entry.getValue().m_142711_(progress);
                } else {
                    // エンティティが見つからない場合はMapから削除
                    toRemove.add(entityUUID);
                }
            }

            // マップから削除（ループの外で実行）
            for (UUID uuid : toRemove) {
                // Removal waits for this second pass because changing the map while iterating its
                // entry set can throw ConcurrentModificationException on standard maps.
                BossWandItem.removeBossBar(uuid);
            }

            // --- 3-2. パーティクル描画：選択リング（BossBarColorで色を変える） ---
            for (UUID entityUUID : BossWandItem.getActiveBossBarEntities()) {
                Entity e = world.m_8791_(entityUUID);
                if (e instanceof LivingEntity living) {
                    if (!living.m_6084_()) continue;

                    Vec3 pos = living.m_146892_(); // 頭上あたり
                    BossEvent.BossBarColor color = BossWandItem.getBossBarColorForEntity(entityUUID);
                    Vector3f base = BossWandItem.getColorVector(color);

                    // ボスバーの色を0.35倍にしてダスト色にする
                    float brightness = 0.35f;
                    // Scaling darkens every channel, e.g. a channel of 1.0 becomes 0.35.
                    Vector3f rgb = new Vector3f(
                            base.x() * brightness,
                            base.y() * brightness,
                            base.z() * brightness
                    );

                    int points = 12;
                    double radius = 0.7;
                    // Twelve points 30 degrees apart form a circle of radius 0.7 around pos,
                    // raised by 0.2; for j = 3 the angle is π/2, so the point lands at x + 0 and z
                    // + 0.7.
                    for (int j = 0; j < points; j++) {
                        double angle = 2 * Math.PI * j / points;
                        double px = pos.f_82479_ + radius * Math.cos(angle);
                        double py = pos.f_82480_ + 0.2;
                        double pz = pos.f_82481_ + radius * Math.sin(angle);

                        world.m_8767_(
                                new DustParticleOptions(rgb, 0.5f),
                                px, py, pz, 1, 0, 0, 0, 0
                        );
                    }
                }
            }



            // --- 3-3. MoveWandItem: 移動中のMobと選択パーティクルの管理 ---
            MoveWandItem.tickWalkingMobs(world);
            MoveWandItem.tickSelectedParticles(world);

            // --- 3-4. TeamManager: リーダーの生存確認 ---
            TeamManager.checkAllLeadersAlive(world);

            // --- 3-5. 名前更新処理 ---
            nameRefreshTick++;
            // The counter is held by this handler instance and only advances in the END phase;
            // ticks 1 to 39 do nothing, tick 40 resets it to zero and refreshes names in every
            // level.
            if (nameRefreshTick >= NAME_REFRESH_INTERVAL) {
                nameRefreshTick = 0;

                // サーバーの全ワールドに対して名前更新をかける
                for (ServerLevel level : event.getServer().m_129785_()) {
                    TeamManager.refreshAllDisplayNames(level);
                }
            }
        }
    }

    // --- 4. エンティティへのダメージ処理を管理 ---
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // Attacks whose source yields no living entity are left untouched.
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        Entity attacker = source.m_7639_();

        // 発射物の場合は、発射元のMobを取得
        if (attacker == null && source.m_7640_() instanceof Projectile projectile) {
            // If the projectile has no owner, attacker stays null and the attack goes ahead
            // without a team check.
            attacker = projectile.m_19749_();
        }

        // 発射元がLivingEntityと判断できた場合のみ処理
        if (attacker instanceof LivingEntity livingAttacker) {

            // TeamManagerのヘルパー関数でダメージ可否判定
            if (!TeamManager.canCauseFriendlyDamage(livingAttacker, target)) {
                // ダメージ不可の場合、イベントをキャンセル
                event.setCanceled(true);
            }
        }
    }
}
