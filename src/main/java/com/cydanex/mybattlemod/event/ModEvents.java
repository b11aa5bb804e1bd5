/*
 * Routes server-side game events to the team manager and the wand items. Living entities that join
 * a level are added to teams, a leader's death disbands its team and tells every player in that
 * level how many teams remain, attacks that TeamManager.canCauseFriendlyDamage rejects are
 * cancelled, and logouts clear a player's selected mobs. The end-of-tick handler drives the wands'
 * per-tick work and runs slower jobs on three static counters, which are shared by the whole
 * server and reset only when their interval is reached.
 */
package com.cydanex.mybattlemod.event;

import com.cydanex.mybattlemod.item.BossWandItem;
import com.cydanex.mybattlemod.item.MoveWandItem;
import com.cydanex.mybattlemod.manager.TeamData;
import com.cydanex.mybattlemod.manager.TeamManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "mybattlemod")
public class ModEvents {

    /**
     * Each counter holds the server ticks counted since its job last ran; being static, they last
     * as long as the class stays loaded.
     */
    private static int nameRefreshTick = 0;
    private static int leaderCheckTick = 0;
    private static int particleTick = 0;

    /**
     * Intervals are in server ticks. Each counter is incremented before it is tested, so starting
     * from zero the particle job first runs on the 2nd tick, the leader check on the 20th and the
     * name refresh on the 40th, then once per interval after that.
     */
    private static final int NAME_REFRESH_INTERVAL = 40;
    private static final int LEADER_CHECK_INTERVAL = 20;
    private static final int PARTICLE_INTERVAL = 2;

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Returns early when f_46443_ is set; the cast to ServerLevel below relies on this check.
        if (event.getLevel().f_46443_) return;
        if (event.getEntity() instanceof LivingEntity living) {
            TeamManager.addEntityToTeam((ServerLevel) event.getLevel(), living);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().f_46443_) return;

        // The team key is the namespace of the entity type's registry id, so every entity type
        // under one namespace shares one team.
        String modId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()).m_135827_();

        TeamData data = TeamManager.getTeamData(modId);
        // Only the stored leader's death disbands the team; other members can die and the team
        // stays. The count is read after disbanding, so the message shows the teams that are left.
        if (data != null && data.leaderUUID != null && data.leaderUUID.equals(entity.m_20148_())) {
            TeamManager.disbandTeam((ServerLevel) entity.m_9236_(), modId);
            int remaining = TeamManager.getTeamCount();
            Component msg = Component.m_237110_("message.mybattlemod.leader_death", entity.m_7755_().getString(), modId, remaining);
            entity.m_9236_().m_6907_().forEach(p -> p.m_213846_(msg));
        }

        // This runs for every death, leader or not, so a dead entity's bar is dropped at once
        // instead of on a later tickBossBars pass.
        BossWandItem.removeBossBar(entity.m_20148_());
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        DamageSource source = event.getSource();
        Entity attacker = source.m_7639_();

        // When m_7639_ yields nothing and the direct source is a projectile, the projectile's
        // m_19749_ is used, so shots are filtered the same way as melee hits.
        if (attacker == null && source.m_7640_() instanceof Projectile projectile) {
            attacker = projectile.m_19749_();
        }

        // Attackers that are absent or not living never get the attack cancelled here.
        if (attacker instanceof LivingEntity livingAttacker) {
            if (!TeamManager.canCauseFriendlyDamage(livingAttacker, victim)) {
                event.setCanceled(true);
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        MoveWandItem.clearSelectedMobs(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase continues, so each job runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;

        ServerLevel overworld = event.getServer().m_129783_();

        // Boss bars and walking mobs get only the level from m_129783_ on every tick, while the
        // name refresh below loops over every level from m_129785_.
        BossWandItem.tickBossBars(overworld);
        MoveWandItem.tickWalkingMobs(overworld);

        particleTick++;
        if (particleTick >= PARTICLE_INTERVAL) {
            particleTick = 0;
            BossWandItem.tickBossBarParticles(overworld);
            MoveWandItem.tickSelectedParticles(overworld);
        }

        leaderCheckTick++;
        if (leaderCheckTick >= LEADER_CHECK_INTERVAL) {
            leaderCheckTick = 0;
            TeamManager.checkAllLeadersAlive(overworld);
        }

        nameRefreshTick++;
        if (nameRefreshTick >= NAME_REFRESH_INTERVAL) {
            nameRefreshTick = 0;
            for (ServerLevel world : event.getServer().m_129785_()) {
                TeamManager.refreshAllDisplayNames(world);
            }
        }
    }
}
