/*
 * Tests the alliance rules reached through TeamManager's static methods. Each test makes
 * leaderless teams, then merges, splits or deletes alliances and checks alliance numbers, icons,
 * friendliness and the names of decorated mobs.
 */
package com.cydanex.mybattlemod;

import static com.cydanex.mybattlemod.manager.TeamManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;

class AllianceRulesTest extends ServerTestBase {
    /**
     * Makes each named team with no leader, in the order given.
     */
    private void teams(String... ids) { for (String id : ids) createTeamWithoutLeader(level, id); }
    private void merge(String... ids) { mergeAlliances(List.of(ids), level); }

    @Test
    void mergeMakesANewAllianceThenGrowsTheExistingOne() {
        teams("a", "b", "c");
        // Spawned before any merge, so the test can see that a merge redraws a name that is
        // already decorated.
        Monster zed = spawn("a:zombie", "Zed", 5, 0);
        merge("c");
        // Merging a single team creates no alliance; -1 is the value for "in no alliance".
        assertEquals(-1, getAllianceNumber("c"), "one team is no alliance");
        merge("a", "b");
        int n = getAllianceNumber("a");
        assertTrue(n > 0);
        assertEquals(n, getAllianceNumber("b"));
        assertEquals(-1, getAllianceNumber("c"));
        assertEquals("[" + n + "]", getAllianceIcon("b"));
        assertEquals("", getAllianceIcon("c"));
        // A member's name gains the alliance icon in front of its team tag, with no tick between
        // the merge and the check.
        assertEquals("[" + n + "] [a] Zed", text(zed.m_7770_()), "a merge redraws names at once");
        // Merging a lone team with an allied one puts it into that alliance and keeps its number
        // n.
        merge("c", "b");
        assertEquals(Set.of("a", "b", "c"), getAllianceMembersByNumber(n));
        assertEquals("[" + n + "]", getAllianceIcon("c"));
        teams("d", "e");
        merge("d", "e");
        assertTrue(getAllianceNumber("d") > n, "a new alliance gets a new number");
    }

    @Test
    void mergingMembersOfTwoAlliancesUnitesAllFour() {
        teams("a", "b", "c", "d");
        merge("a", "b");
        merge("c", "d");
        int n1 = getAllianceNumber("a"), n2 = getAllianceNumber("c");
        assertNotEquals(n1, n2);
        merge("b", "c");
        int m = getAllianceNumber("a");
        assertTrue(m == n1 || m == n2);
        for (String t : List.of("b", "c", "d")) assertEquals(m, getAllianceNumber(t), t);
        // Exactly one of the two old numbers survives; n1 + n2 - m is the other one. For example,
        // with n1 = 1, n2 = 2 and m = 1, it checks that alliance 2 is empty.
        assertTrue(getAllianceMembersByNumber(n1 + n2 - m).isEmpty());
        assertEquals("[" + m + "]", getAllianceIcon("d"));
        assertTrue(areTeamsFriendly("a", "d"));
    }

    @Test
    void splitAndDeleteTakeTeamsOutOfTheirAlliance() {
        teams("a", "b", "c");
        Monster zed = spawn("a:zombie", "Zed", 5, 0);
        merge("a", "b", "c");
        splitAlliance(List.of("c"), level);
        assertEquals(-1, getAllianceNumber("c"));
        assertEquals("", getAllianceIcon("c"));
        assertFalse(areTeamsFriendly("a", "c"));
        assertTrue(areTeamsFriendly("a", "b"));
        splitAlliance(List.of("b"), level);
        // Once b leaves, a is the only team left, and a lone team shows no icon.
        assertEquals("", getAllianceIcon("a"), "a lone team shows no icon");
        // The icon disappears from the name while the team tag stays.
        assertEquals("[a] Zed", text(zed.m_7770_()));
        merge("b", "c");
        int n = getAllianceNumber("b");
        deleteAlliance(n, level);
        assertEquals(-1, getAllianceNumber("b"));
        assertEquals(-1, getAllianceNumber("c"));
        assertTrue(getAllianceMembersByNumber(n).isEmpty());
        assertFalse(areTeamsFriendly("b", "c"));
    }

    @Test
    void onlyDifferentTeamsOfOneAllianceAreFriendly() {
        teams("a", "b", "c");
        merge("a", "b");
        assertTrue(areTeamsFriendly("a", "b"));
        assertTrue(areTeamsFriendly("b", "a"));
        // Friendliness holds only between two different teams of one alliance, so a team is never
        // friendly with itself and a null team matches nothing.
        assertFalse(areTeamsFriendly("a", "a"), "never friendly with itself");
        assertFalse(areTeamsFriendly("a", "c"));
        assertFalse(areTeamsFriendly("c", "c"));
        assertFalse(areTeamsFriendly("a", null));
    }
}
