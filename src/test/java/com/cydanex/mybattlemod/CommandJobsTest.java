/*
 * Runs each /mybattlemod subcommand through the server's dispatcher as the logged-in player. Each
 * test checks three things: the command's return value (a count or 1 for success), the chat line
 * it sends, and the resulting state of teams, names, health, positions, targets and reach. Some
 * tests tick the server so AI goals can act, and complete asks the dispatcher for Tab suggestions
 * the way the chat box does.
 */
package com.cydanex.mybattlemod;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.suggestion.Suggestion;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeMod;

import org.junit.jupiter.api.Test;

/** The /mybattlemod commands, run through the dispatcher as the game runs them. */
class CommandJobsTest extends ServerTestBase {

    /**
     * The attribute's current value, including any modifier set by touchrange.
     */
    private double reach(LivingEntity e, Attribute a) {
        return e.m_21051_(a).getValue();
    }

    /** What the chat box offers on Tab for the partial line (without the slash). */
    private List<String> complete(String partial) {
        CommandDispatcher<CommandSourceStack> dispatcher = server.getDispatcher();
        // join waits for the suggestions; only their texts are returned, in the dispatcher's
        // order.
        return dispatcher.getCompletionSuggestions(dispatcher.parse(partial, player.createCommandSourceStack()))
                .join().getList().stream().map(Suggestion::getText).toList();
    }

    @Test
    void teamAdd() throws Exception {
        // The mod namespace of the type decides the team: "team add zmod" enrolls Zed.
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        Monster boss = spawn("cmod:boss", "Boss", 5, 0);
        // A bare anonymous Entity, so "Rock" is found by name but is not living.
        level.m_7967_(new Entity(EntityType.of("minecraft:item"), level, "Rock") {});

        assertEquals(1, mb("team add zmod"));
        assertEquals("Created team zmod", lastChat());
        assertEquals("zmod", team(zed));
        // A second add of an existing team returns 0 and leaves the team as it was.
        assertEquals(0, mb("team add zmod"));
        assertEquals("Team zmod already exists", lastChat());

        assertEquals(1, mb("team add cmod Boss"));
        assertTrue(lastChat().startsWith("Created team cmod led by") && lastChat().contains("Boss"), lastChat());
        assertEquals("cmod", team(boss));

        assertEquals(0, mb("team add xmod Rock"));
        assertEquals("The leader must be a living entity", lastChat());
        // The leader check happens before any scoreboard team is made, so a refused add leaves
        // nothing behind.
        assertNull(level.m_6188_().m_83489_("xmod"));
    }

    @Test
    void teamRemove() throws Exception {
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        mb("team add zmod");
        // Joining decorates the custom name with the team tag.
        assertEquals("[zmod] Zed", text(zed.m_7770_()));

        CommandSourceStack console = server.createCommandSourceStack();
        // The server console may disband a team even though it has no player.
        assertEquals(1, run(console, "mybattlemod team remove zmod"));
        assertEquals("Disbanded team zmod", text(console.successes.get(console.successes.size() - 1)));
        assertNull(team(zed));
        // Disbanding makes each member leave, which clears the decorated custom name back to null.
        assertNull(zed.m_7770_());
        assertNull(level.m_6188_().m_83489_("zmod"));
    }

    @Test
    void teamList() throws Exception {
        spawn("amod:ant", "Ant", 3, 0);
        spawn("bmod:bee", "Bee", 5, 0);
        spawn("bmod:bug", "Bug", 7, 0);
        // The leader Ant counts as one member, and no other amod entity exists, so amod has 1
        // member.
        mb("team add amod Ant");
        mb("team add bmod");

        player.chat.clear();
        // Returns the number of teams, here 2; the lines follow in the order the teams were
        // created.
        assertEquals(2, mb("team list"));
        assertEquals("Teams:", text(player.chat.get(0)));
        assertEquals("- amod: 1 members (has a leader)", text(player.chat.get(1)));
        assertEquals("- bmod: 2 members", text(player.chat.get(2)));

        player.chat.clear();
        assertEquals(2, mb("team list members bmod"));
        assertEquals("Members of team bmod:", text(player.chat.get(0)));
        // The member order is not fixed, so both lines are checked together.
        String lines = text(player.chat.get(1)) + "|" + text(player.chat.get(2));
        assertTrue(lines.contains("1. ") && lines.contains("2. ") && lines.contains("Bee") && lines.contains("Bug"), lines);
    }

    @Test
    void teamJoinLeave() throws Exception {
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        mb("team add zmod");

        assertEquals(1, mb("team leave Zed"));
        assertEquals("Zed left its team", lastChat());
        assertNull(team(zed));
        assertNull(zed.m_7770_());

        assertEquals(1, mb("team join Zed zmod"));
        assertTrue(lastChat().endsWith("joined team zmod"), lastChat());
        assertEquals("zmod", team(zed));
        Monster orc = spawn("omod:orc", "Orc", 5, 0);
        // An explicit team name overrides the mob's own mod: Orc of omod joins zmod.
        assertEquals(1, mb("team join Orc zmod"));
        assertEquals("zmod", team(orc), "a mob joins the named team, not its mod's");

        // A player can join by name and is placed on the team like the mobs.
        assertEquals(1, mb("team join Steve zmod"));
        assertEquals("zmod", team(player));
        assertEquals(1, mb("team leave Steve"));
        assertNull(team(player));
    }

    @Test
    void friendlyFire() throws Exception {
        Monster a = spawn("zmod:zombie", "Zed", 3, 0);
        Monster b = spawn("zmod:zombie", "Zoe", 5, 0);
        mb("team add zmod");

        // Team mates cannot hurt each other by default; hurt returns false and health stays at 20.
        assertFalse(a.hurt(new DamageSource(b, b), 2));
        assertEquals(20f, a.m_21223_());

        assertEquals(1, mb("team friendlyfire zmod true"));
        assertEquals("Friendly fire for team zmod: true", lastChat());
        assertTrue(a.hurt(new DamageSource(b, b), 2));
        // With friendly fire on, the 2 damage lands: 20 - 2 = 18.
        assertEquals(18f, a.m_21223_());

        // "all" switches every team at once, so the next hit is blocked again and health stays 18.
        assertEquals(1, mb("team friendlyfire all false"));
        assertEquals("Friendly fire for all teams: false", lastChat());
        assertFalse(a.hurt(new DamageSource(b, b), 2));
        assertEquals(18f, a.m_21223_());
    }

    @Test
    void moveTpWalk() throws Exception {
        Monster a = spawn("zmod:zombie", "Zed", 3, 0);
        Monster b = spawn("zmod:zombie", "Zoe", 5, 0);
        mb("team add zmod");

        // Returns the number of mobs moved. Targets are block centres, so 10 64 10 puts each mob
        // at 10.5 64.5 10.5.
        assertEquals(2, mb("move tp zmod 10 64 10"));
        assertEquals("Moved 2 mobs", lastChat());
        for (Monster m : new Monster[]{a, b}) {
            assertEquals(10.5, m.m_20185_(), 1e-9);
            assertEquals(64.5, m.getY(), 1e-9);
            assertEquals(10.5, m.m_20189_(), 1e-9);
        }

        assertEquals(2, mb("move walk zmod 16 64 10"));
        // Walking does not move the mob immediately; it still stands at 10.5 until ticks run.
        assertEquals(10.5, a.m_20185_(), 1e-9);
        tick(60);
        for (Monster m : new Monster[]{a, b}) {
            // After 60 ticks both mobs stand within half a block of the centre of block 16 64 10.
            assertEquals(16.5, m.m_20185_(), 0.5);
            assertEquals(10.5, m.m_20189_(), 0.5);
        }
    }

    @Test
    void moveSelected() throws Exception {
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        Monster orc = spawn("omod:orc", "Orc", 5, 0);
        mb("team add zmod");

        // @e picks up all three entities: Zed, Orc and the player.
        assertEquals(3, mb("move selected add @e"));
        assertEquals("Selected 3 entities", lastChat());
        assertEquals(1, mb("move selected remove zmod"));
        assertEquals("Deselected 1 entities", lastChat());

        // Two entities stay selected, Orc and the player, yet the count is 1 and only Orc moves;
        // Zed, deselected, stays at x 3.
        assertEquals(1, mb("move tp selected 20 64 20"));
        assertEquals(20.5, orc.m_20185_(), 1e-9);
        assertEquals(3, zed.m_20185_(), 1e-9);
    }

    @Test
    void sightRange() throws Exception {
        Monster ant = spawn("amod:ant", "Ant", 0, 0);
        // The two mobs are 30 blocks apart and on different teams once both are made, so each is
        // the other's enemy.
        Monster bee = spawn("bmod:bee", "Bee", 30, 0);

        mb("team add amod");
        mb("team add bmod");
        tick(3);
        assertSame(bee, ant.getTarget());

        assertEquals(1, mb("sightrange set 20"));
        assertEquals("Sight range set to 20", lastChat());
        tick(3);
        // A range of 20 is less than the 30-block gap, so the ant drops its target after a few
        // ticks.
        assertNull(ant.getTarget());

        assertEquals(1, mb("sightrange set 64"));
        tick(3);
        // A range of 64 covers the 30-block gap again, so the ant picks the bee back up.
        assertSame(bee, ant.getTarget());

        assertEquals(1, mb("sightrange get"));
        assertEquals("Sight range: 64", lastChat());
    }

    @Test
    void targetMode() throws Exception {
        Monster zed = spawn("zmod:zombie", "Zed", 5, 0);
        assertEquals(1, mb("targetmode status"));
        // Replace is the default mode.
        assertEquals("Target mode: replace", lastChat());

        assertEquals(1, mb("targetmode merge"));
        assertEquals("Target mode set to merge", lastChat());
        mb("team add zmod");
        // In merge mode, joining a team keeps the mob's vanilla goal alongside the team goal, so
        // Zed still goes for the player.
        assertTrue(hasVanillaGoal(zed));
        tick(3);
        assertSame(player, zed.getTarget());
        mb("targetmode status");
        assertEquals("Target mode: merge", lastChat());

        assertEquals(1, mb("targetmode replace"));
        // Switching back to replace takes the vanilla goal off a mob that is already on a team,
        // and the player is no longer targeted.
        assertFalse(hasVanillaGoal(zed));
        tick(3);
        assertNull(zed.getTarget());
    }

    @Test
    void touchRange() throws Exception {
        Attribute block = ForgeMod.BLOCK_REACH.get(), entity = ForgeMod.ENTITY_REACH.get();
        assertEquals(1, mb("touchrange set 6"));
        assertEquals("Touch range of Steve set to 6.0", lastChat());
        // The value given is the resulting reach, not an addition: both block and entity reach
        // become 6.0 although their defaults are 4.5 and 3.0.
        assertEquals(6.0, reach(player, block), 1e-9);
        assertEquals(6.0, reach(player, entity), 1e-9);

        assertEquals(1, mb("touchrange reset Steve"));
        assertEquals("Touch range of Steve reset", lastChat());
        assertEquals(4.5, reach(player, block), 1e-9);
        assertEquals(3.0, reach(player, entity), 1e-9);

        // Naming the player as the target has the same effect as leaving the name out.
        assertEquals(1, mb("touchrange set 8 Steve"));
        assertEquals(8.0, reach(player, block), 1e-9);
        assertEquals(1, mb("touchrange reset"));
        assertEquals(4.5, reach(player, block), 1e-9);
        assertEquals(3.0, reach(player, entity), 1e-9);
    }

    @Test
    void suggestions_hintRules() throws Exception {
        // minecraft now has a team, so "team add" no longer offers it.
        mb("team add minecraft");
        // Loaded mod ids that have no team yet.
        assertEquals(List.of("forge", "mybattlemod"), complete("mybattlemod team add "));
        // Existing team ids are offered first, then "all".
        assertEquals(List.of("minecraft", "all"), complete("mybattlemod team friendlyfire "));
        // Suggestions are filtered by the typed prefix, so "t" leaves only true.
        assertEquals(List.of("true"), complete("mybattlemod team friendlyfire all t"));
        // The four supported selectors come first, then the team ids.
        assertEquals(List.of("@e", "@a", "@p", "@r", "minecraft"), complete("mybattlemod move selected add "));
    }
}
