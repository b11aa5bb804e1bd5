/*
 * Checks TeamManager's team rules: who may hurt whom, which entities count as friendly, which
 * entities a team takes in on joining the level or by command, and what leaving and disbanding
 * give back. Team membership is kept in the level scoreboard under the string of the entity's
 * m_20148_, so teamOf reads it from there. The tests mix direct TeamManager calls with mybattlemod
 * commands.
 */
package com.cydanex.mybattlemod;

import static com.cydanex.mybattlemod.manager.TeamManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import org.junit.jupiter.api.Test;

class TeamRulesTest extends ServerTestBase {
    /**
     * Returns null when the entity has no scoreboard team.
     */
    private PlayerTeam teamOf(LivingEntity e) { return level.m_6188_().m_83500_(e.m_20148_().toString()); }

    /** True when the mob's only target goal is the vanilla player goal. */
    private static boolean onlyVanillaGoal(Mob m) {
        var goals = m.f_21346_.m_148105_();
        // This is the state a mob is left in once it is no longer on a mod team: the mod's goal is
        // gone and only the vanilla goal is left.
        return goals.size() == 1 && goals.iterator().next().m_26015_() instanceof NearestAttackableTargetGoal;
    }

    @Test
    void onlyTeamMatesAreSparedAndFriendlyFireLiftsThat() {
        createTeamWithoutLeader(level, "a");
        createTeamWithoutLeader(level, "b");
        mergeAlliances(List.of("a", "b"), level);
        Monster a1 = spawn("a:zombie", "A1", 5, 0), a2 = spawn("a:zombie", "A2", 6, 0);
        // The x prefix names no team, so Loner stays teamless.
        Monster b1 = spawn("b:zombie", "B1", 7, 0), loner = spawn("x:zombie", "Loner", 8, 0);
        // Damage is blocked only between members of the same team; a teamless entity or an allied
        // team is no bar.
        assertTrue(canCauseFriendlyDamage(loner, a1));
        assertTrue(canCauseFriendlyDamage(a1, loner));
        assertTrue(canCauseFriendlyDamage(a1, b1), "allied, yet another team");
        assertFalse(canCauseFriendlyDamage(a1, a2));
        // Friendly fire is turned off again before the arrow check, which relies on it being off.
        setTeamFriendlyFire(level, "a", true);
        assertTrue(canCauseFriendlyDamage(a1, a2));
        setTeamFriendlyFire(level, "a", false);
        // The arrow is judged by its owner A1. A2 keeps its 20 health, while B1 takes the full 4
        // and drops to 16.
        Projectile arrow = new Projectile(EntityType.of("minecraft:arrow"), level, "Arrow");
        arrow.setOwner(a1);
        assertFalse(a2.hurt(new DamageSource(arrow, null), 4), "a team mate's arrow is stopped");
        assertEquals(20, a2.m_21223_());
        b1.hurt(new DamageSource(arrow, null), 4);
        assertEquals(16, b1.m_21223_());
    }

    @Test
    void entitiesAreFriendlyOnlyAcrossAlliedModTeams() {
        for (String t : List.of("a", "b", "c")) createTeamWithoutLeader(level, t);
        mergeAlliances(List.of("a", "b"), level);
        Monster a1 = spawn("a:zombie", "A1", 5, 0), a2 = spawn("a:zombie", "A2", 6, 0);
        Monster b1 = spawn("b:zombie", "B1", 7, 0), c1 = spawn("c:zombie", "C1", 8, 0);
        Monster loner = spawn("x:zombie", "Loner", 9, 0);
        // Only two different teams in one alliance are friendly; the same team, a non-allied team
        // and a teamless mob are not.
        assertTrue(areEntitiesFriendly(a1, b1));
        assertFalse(areEntitiesFriendly(a1, a2), "a team is never friendly with itself");
        assertFalse(areEntitiesFriendly(a1, c1));
        assertFalse(areEntitiesFriendly(a1, loner));
        // Loner is put on a scoreboard team made outside TeamManager, and that team still makes
        // nobody friendly.
        level.m_6188_().m_6546_(loner.m_20148_().toString(), level.m_6188_().m_83492_("vanilla"));
        assertFalse(areEntitiesFriendly(loner, a1), "a team the mod does not manage");
    }

    @Test
    void joiningTheLevelSkipsPlayersAndMobsOnAnotherTeamUnlessForced() throws Exception {
        // A team named minecraft exists, yet neither the player already logged in nor Alex, who
        // logs in afterwards, is put on it.
        createTeamWithoutLeader(level, "minecraft");
        createTeamWithoutLeader(level, "zm");
        ServerPlayer alex = server.login("Alex", 3, 64, 0);
        assertNull(teamOf(alex));
        assertNull(teamOf(player));
        Scoreboard sb = level.m_6188_();
        PlayerTeam other = sb.m_83492_("other");
        Monster zed = new Monster(EntityType.of("zm:zombie"), level, "Zed");
        zed.setPos(5, 64, 0);
        // Zed is put on another team before it enters the level, so the automatic join leaves it
        // there with no prefix.
        sb.m_6546_(zed.m_20148_().toString(), other);
        level.m_7967_(zed);
        assertSame(other, teamOf(zed));
        assertNull(zed.m_7770_());
        // The join command moves it anyway, returns 1 and adds the prefix.
        assertEquals(1, run("mybattlemod team join Zed zm"));
        assertEquals("zm", teamOf(zed).getName());
        assertEquals("[zm] Zed", text(zed.m_7770_()));
        run("mybattlemod team join Zed zm");
        // The prefix is built from the name saved on the first join, so a second join does not
        // stack it.
        assertEquals("[zm] Zed", text(zed.m_7770_()), "joining again decorates the saved name, not the shown one");
    }

    @Test
    void leavingAndDisbandingGiveBackNamesAndTheVanillaGoal() throws Exception {
        createTeamWithoutLeader(level, "zm");
        createTeamWithoutLeader(level, "sk");
        mergeAlliances(List.of("zm", "sk"), level);
        // Mod id display is turned off, so that disbanding can be seen to reset it to on.
        setShowModIdForRange("zm", false);
        Monster zed = spawn("zm:zombie", "Zed", 5, 0), zod = spawn("zm:zombie", "Zod", 6, 0);
        assertFalse(onlyVanillaGoal(zed));
        // Leaving returns 1, takes Zed off the scoreboard team, clears and hides m_7770_, and puts
        // back the lone vanilla goal.
        assertEquals(1, run("mybattlemod team leave Zed"));
        assertNull(teamOf(zed));
        assertNull(zed.m_7770_());
        assertFalse(zed.isCustomNameVisible());
        assertTrue(onlyVanillaGoal(zed));
        // Zed is named Rex while teamless, so re-adding zm must use Rex rather than the name saved
        // before leaving.
        zed.m_6593_(Component.m_237113_("Rex"));
        // Disbanding does to Zod what leaving did to Zed, and also removes the scoreboard team,
        // the alliance number (read back as -1) and the display settings.
        disbandTeam(level, "zm");
        assertNull(teamOf(zod));
        assertNull(zod.m_7770_());
        assertTrue(onlyVanillaGoal(zod));
        assertNull(level.m_6188_().m_83489_("zm"));
        assertEquals(-1, getAllianceNumber("zm"));
        assertTrue(isShowModId("zm"), "display settings go with the team");
        // A new team zm takes in the zm mobs already in the level and prefixes their current
        // names.
        assertEquals(1, run("mybattlemod team add zm"));
        assertEquals("[zm] Zod", text(zod.m_7770_()));
        assertEquals("[zm] Rex", text(zed.m_7770_()), "the name saved before is forgotten on leaving");
    }
}
