/*
 * Checks how TeamManager's three per-team display switches (mod id, name and alliance icon) are
 * set by range, and how mob names follow them. A range is a team name, "%" followed by an alliance
 * number, or "all" in any letter case. The first test reads the switches back directly. The second
 * spawns mobs and ticks 40 times after each change before reading the name that m_7770_ returns.
 */
package com.cydanex.mybattlemod;

import static com.cydanex.mybattlemod.manager.TeamManager.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;

class DisplayRulesTest extends ServerTestBase {

    @Test
    void rangesSetAllAnAllianceOrOneTeam() {
        for (String t : List.of("a", "b", "c")) createTeamWithoutLeader(level, t);
        // Teams a and b share an alliance while c stays outside it, so c shows whether a "%n"
        // range reached too far.
        mergeAlliances(List.of("a", "b"), level);
        int n = getAllianceNumber("a");
        setShowModIdForRange("%" + n, false);
        assertFalse(isShowModId("a"));
        assertFalse(isShowModId("b"));
        assertTrue(isShowModId("c"));
        // c joins the alliance only after the call, and its switch stays on, so "%n" was turned
        // into a team list when it was set.
        mergeAlliances(List.of("b", "c"), level);
        assertTrue(isShowModId("c"), "%n sets the teams of that moment only");
        // "x" is not a number, so no team matches and all three keep their names shown.
        setShowNameForRange("%x", false);
        for (String t : List.of("a", "b", "c")) assertTrue(isShowName(t), t);
        setShowAllianceIconForRange("b", false);
        assertFalse(isShowAllianceIcon("b"));
        assertTrue(isShowAllianceIcon("a"));
        setShowModIdForRange("all", true);
        assertTrue(isShowModId("a"), "all overrides the team settings");
        setShowNameForRange("ALL", false);
        setShowNameForRange("a", true);
        assertTrue(isShowName("a"));
        assertFalse(isShowName("b"));
        // A team that was never created still reads false, so a setting made with "all" also
        // covers teams that do not exist yet.
        assertFalse(isShowName("unseen"));
    }

    @Test
    void namesFollowTheSettingsAtTheNextRefresh() {
        createTeamWithoutLeader(level, "zm");
        createTeamWithoutLeader(level, "sk");
        // Zed's type starts with "zm:", so it joins team zm on spawning and gets the "[zm] "
        // prefix without any tick.
        Monster zed = spawn("zm:zombie", "Zed", 5, 0);
        Monster bones = spawn("sk:skeleton", "Bones", -5, 0);
        assertEquals("[zm] Zed", text(zed.m_7770_()));
        mergeAlliances(List.of("zm", "sk"), level);
        int n = getAllianceNumber("zm");
        // Merging puts the alliance number in front at once, ahead of the mod id.
        assertEquals("[" + n + "] [zm] Zed", text(zed.m_7770_()));
        setShowModIdForRange("zm", false);
        tick(40);
        assertEquals("[" + n + "] Zed", text(zed.m_7770_()));
        setShowAllianceIconForRange("zm", false);
        tick(40);
        assertEquals("Zed", text(zed.m_7770_()));
        assertTrue(zed.isCustomNameVisible());
        setShowNameForRange("zm", false);
        tick(40);
        // With the name off, m_7770_ gives null and the name is hidden, while Bones in team sk
        // keeps all three parts.
        assertNull(zed.m_7770_());
        assertFalse(zed.isCustomNameVisible());
        assertEquals("[" + n + "] [sk] Bones", text(bones.m_7770_()));
        setShowNameForRange("zm", true);
        setShowModIdForRange("zm", true);
        tick(40);
        // The icon switch is still off, so the alliance number stays away and only the mod id
        // returns.
        assertEquals("[zm] Zed", text(zed.m_7770_()), "the saved name comes back");
    }
}
