/*
 * Checks how team mobs choose targets: TargetGoalInstaller's sight range and its limits, the
 * replace and merge modes for the vanilla player-hunting goal, and how allies are passed over.
 * Settings change through the mybattlemod command as a player would type it. The server is then
 * ticked a few times so the target goals get to run before getTarget is read.
 */
package com.cydanex.mybattlemod;

import static com.cydanex.mybattlemod.manager.TeamManager.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.mybattlemod.util.TargetGoalInstaller;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;

class TargetRulesTest extends ServerTestBase {
    /**
     * spawn always adds one NearestAttackableTargetGoal, so a count of 0 means the mod took it out
     * again.
     */
    private static long vanillaGoals(Mob m) {
        return m.f_21346_.m_148105_().stream().filter(w -> w.m_26015_() instanceof NearestAttackableTargetGoal).count();
    }

    @Test
    void sightRangeStaysWithin1To1024() throws Exception {
        // An accepted value is stored. The two out-of-range commands fail while parsing with
        // CommandSyntaxException, whose message names the bound, and leave 64 in place.
        run("mybattlemod sightrange set 64");
        var low = assertThrows(CommandSyntaxException.class, () -> run("mybattlemod sightrange set 0"));
        assertTrue(low.getMessage().contains("less than 1"), low.getMessage());
        var high = assertThrows(CommandSyntaxException.class, () -> run("mybattlemod sightrange set 2000"));
        assertTrue(high.getMessage().contains("more than 1024"), high.getMessage());
        assertEquals(64, TargetGoalInstaller.getSightRange());
        // The setter does not throw but clamps instead: 0 becomes 1 and 5000 becomes 1024.
        TargetGoalInstaller.setSightRange(0);
        assertEquals(1, TargetGoalInstaller.getSightRange());
        TargetGoalInstaller.setSightRange(5000);
        assertEquals(1024, TargetGoalInstaller.getSightRange());
    }

    @Test
    void enemiesBeyondTheSightRangeAreNotChosen() throws Exception {
        createTeamWithoutLeader(level, "a");
        createTeamWithoutLeader(level, "b");
        // A1 and B1 stand 20 blocks apart, so range 10 finds no enemy and range 30 finds B1.
        Monster a1 = spawn("a:zombie", "A1", 0, 20), b1 = spawn("b:zombie", "B1", 20, 20);
        run("mybattlemod sightrange set 10");
        tick(3);
        assertNull(a1.getTarget());
        run("mybattlemod sightrange set 30");
        tick(3);
        assertSame(b1, a1.getTarget());
    }

    @Test
    void replaceDropsTheVanillaPlayerGoalAndMergeKeepsIt() throws Exception {
        createTeamWithoutLeader(level, "zm");
        Monster zed = spawn("zm:zombie", "Zed", 5, 0);
        // In the default replace mode, the vanilla goal that spawn added is gone as soon as Zed
        // joins team zm.
        assertEquals(0, vanillaGoals(zed));
        tick(20);
        assertNull(zed.getTarget(), "a teamless player is no enemy");
        // The command returns 1. From now on a new team mob keeps the vanilla goal beside the
        // mod's own, giving two target goals.
        assertEquals(1, run("mybattlemod targetmode merge"));
        Monster zod = spawn("zm:zombie", "Zod", 6, 0);
        assertEquals(1, vanillaGoals(zod));
        assertEquals(2, zod.f_21346_.m_148105_().size());
        tick(20);
        assertSame(player, zod.getTarget(), "the kept vanilla goal still hunts players");
        // Switching back to replace also strips the vanilla goal from Zod, which already exists,
        // and Zod drops the player.
        assertEquals(1, run("mybattlemod targetmode replace"));
        assertEquals(0, vanillaGoals(zod));
        tick(20);
        assertNull(zod.getTarget());
    }

    @Test
    void alliesAreNotTargeted() {
        for (String t : List.of("a", "b", "c")) createTeamWithoutLeader(level, t);
        mergeAlliances(List.of("a", "b"), level);
        // B1 is 2 blocks from A1 and C1 is 8, so picking C1 proves the nearer ally is skipped.
        Monster a1 = spawn("a:zombie", "A1", 0, 20), b1 = spawn("b:zombie", "B1", 2, 20);
        Monster c1 = spawn("c:zombie", "C1", 8, 20);
        tick(3);
        assertSame(c1, a1.getTarget(), "the nearer ally is passed over");
        assertSame(c1, b1.getTarget());
        // Once c and a are allied, A1 and C1 have no enemy left within reach.
        mergeAlliances(List.of("c", "a"), level);
        tick(3);
        assertNull(a1.getTarget());
        assertNull(c1.getTarget());
    }
}
