/*
 * Runs the mod inside the server that ServerTestBase provides and checks it end to end: the
 * registered wands, effect and command tree, then team targeting, leaders, alliances, name
 * decoration and the reach effect. Each test spawns monsters whose type ids carry a mod prefix,
 * changes teams through command strings given to mb or through TeamManager calls, and then
 * advances the world with tick before it reads targets, chat and shown names. Most target and name
 * checks come after a tick. The removal or return of the vanilla goal, and clearAllCustomNames,
 * are checked with no tick in between.
 */
package com.cydanex.mybattlemod;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.mybattlemod.effect.TouchRangeEffect;
import com.cydanex.mybattlemod.item.BattleWandItem;
import com.cydanex.mybattlemod.item.BossWandItem;
import com.cydanex.mybattlemod.item.ModItems;
import com.cydanex.mybattlemod.item.MoveWandItem;
import com.cydanex.mybattlemod.manager.TeamManager;
import com.mojang.brigadier.tree.CommandNode;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Loading, and what the mod does in the running world. */
class WorldJobsTest extends ServerTestBase {

    /**
     * Builds the expected alliance prefix, for example "[2] " when getAllianceNumber gives 2, so
     * it has to be called while the team is still allied.
     */
    private static String icon(String team) {
        return "[" + TeamManager.getAllianceNumber(team) + "] ";
    }

    @Test
    void loading() throws Exception {
        assertInstanceOf(BattleWandItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("mybattlemod:battle_wand")));
        assertInstanceOf(BossWandItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("mybattlemod:boss_wand")));
        assertInstanceOf(MoveWandItem.class, ForgeRegistries.ITEMS.getValue(new ResourceLocation("mybattlemod:move_wand")));
        // Beyond the type check, the registry entry must be the very object that
        // ModItems.BATTLE_WAND hands out.
        assertSame(ModItems.BATTLE_WAND.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("mybattlemod:battle_wand")));
        assertInstanceOf(TouchRangeEffect.class, ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("mybattlemod:touch_range")));

        CommandNode<CommandSourceStack> root = server.getDispatcher().getRoot().getChild("mybattlemod");
        for (String sub : List.of("team", "targetmode", "touchrange", "move", "sightrange")) {
            assertNotNull(root.getChild(sub), sub);
        }
        assertEquals(1, mb("team add zmod"));
        assertEquals("zmod", team(spawn("zmod:zombie", "Zed", 3, 0)), "ModEvents handles the join");
    }

    @Test
    void teamAi() throws Exception {
        Monster ant = spawn("amod:ant", "Ant", 5, 0);
        Monster bee = spawn("bmod:bee", "Bee", 15, 0);
        Monster bug = spawn("bmod:bug", "Bug", 40, 0);
        tick(1);
        assertSame(player, ant.getTarget(), "the vanilla goal runs before the teams are made");
        mb("team add amod");
        mb("team add bmod");
        // Making the team drops the vanilla targeting goal at once, before any tick.
        assertFalse(hasVanillaGoal(ant));
        tick(3);
        // After three ticks the two teams fight: ant and bee pick each other, and bug, which
        // shares bmod with bee, must also pick ant, its only non-ally.
        assertSame(bee, ant.getTarget());
        assertSame(ant, bee.getTarget());
        assertSame(ant, bug.getTarget());

        mb("team leave Ant");
        assertTrue(hasVanillaGoal(ant));
        tick(3);
        assertSame(player, ant.getTarget());
        // Ant is now teamless, so bee has no member of another team left, and its target clears.
        assertNull(bee.getTarget());

        mb("team remove bmod");
        assertTrue(hasVanillaGoal(bee));
    }

    @Test
    void joinTeamOfMod() throws Exception {
        mb("team add zmod");
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        Monster orc = spawn("omod:orc", "Orc", 5, 0);
        assertEquals("zmod", team(zed));
        // zmod is in no alliance, so the name has only the mod-id prefix and no icon.
        assertEquals("[zmod] Zed", text(zed.m_7770_()));
        assertFalse(hasVanillaGoal(zed));
        assertNull(team(orc));
        assertNull(orc.m_7770_());
        assertTrue(hasVanillaGoal(orc));
    }

    @Test
    void leaderGone() throws Exception {
        Monster boss = spawn("cmod:boss", "Boss", 3, 0);
        Monster minion = spawn("cmod:minion", "Minion", 5, 0);
        Monster chief = spawn("dmod:chief", "Chief", 7, 0);
        mb("team add cmod Boss");
        mb("team add dmod Chief");

        // Killing the leader disbands cmod at once: the count of 1 is dmod still standing, the
        // minion is left teamless, and the m_83489_ lookup for cmod gives null.
        assertTrue(boss.hurt(new DamageSource(player, player), 100));
        assertEquals("Boss, leader of team cmod, died; the team is disbanded (1 teams left)", lastChat());
        assertNull(team(minion));
        assertNull(level.m_6188_().m_83489_("cmod"));

        // A leader removed without dying is caught only by a later check, so the 20 ticks must
        // cover it, and the count then drops to 0.
        chief.discard();
        tick(20);
        assertEquals("The leader of team dmod is gone; the team is disbanded (0 teams left)", lastChat());
        assertNull(level.m_6188_().m_83489_("dmod"));

        // A leader in the Nether must still count as present, although every other team in these
        // tests lives in level.
        Monster imp = new Monster(EntityType.of("nmod:imp"), server.getNether(), "Imp");
        server.getNether().m_7967_(imp);
        TeamManager.createTeam(server.getNether(), "nmod", imp);
        tick(20);
        assertTrue(TeamManager.isModTeamed("nmod"), "a leader in another level is not gone");
    }

    @Test
    void nameRefresh() throws Exception {
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        spawn("omod:orc", "Orc", 5, 0);
        mb("team add zmod");
        mb("team add omod");
        TeamManager.mergeAlliances(List.of("zmod", "omod"), level);

        mb("team join Steve zmod");
        // Resets zed with m_6593_(null) and m_20340_(false); within 80 ticks the refresh must
        // rebuild the full icon and mod-id name and make it visible again.
        zed.m_6593_(null);
        zed.m_20340_(false);
        tick(80);
        assertEquals(icon("zmod") + "[zmod] Zed", text(zed.m_7770_()));
        // A later refresh does not decorate the player's name again.
        assertEquals(icon("zmod") + "[zmod] Steve", text(player.m_7770_()));
        assertTrue(zed.isCustomNameVisible());
    }

    @Test
    void alliances() throws Exception {
        Monster ant = spawn("amod:ant", "Ant", 0, 0);
        Monster bee = spawn("bmod:bee", "Bee", 10, 0);
        Monster cat = spawn("cmod:cat", "Cat", 60, 0);
        mb("team add amod");
        mb("team add bmod");
        mb("team add cmod");
        tick(3);
        assertSame(bee, ant.getTarget());

        // Allied teams stop fighting, so both turn on cat, the one team outside the alliance, and
        // ant's name gains the icon prefix.
        TeamManager.mergeAlliances(List.of("amod", "bmod"), level);
        tick(3);
        assertSame(cat, ant.getTarget());
        assertSame(cat, bee.getTarget());
        assertEquals(icon("amod") + "[amod] Ant", text(ant.m_7770_()));

        TeamManager.splitAlliance(List.of("amod", "bmod"), level);
        tick(3);
        assertSame(bee, ant.getTarget());
        assertEquals("[amod] Ant", text(ant.m_7770_()));

        TeamManager.mergeAlliances(List.of("amod", "bmod"), level);
        tick(3);
        assertSame(cat, ant.getTarget());
        // Deleting the alliance by its number undoes the merge just as a split does, leaving bee's
        // name as "[bmod] Bee" with no icon.
        TeamManager.deleteAlliance(TeamManager.getAllianceNumber("amod"), level);
        tick(3);
        assertSame(bee, ant.getTarget());
        assertEquals("[bmod] Bee", text(bee.m_7770_()));
    }

    @Test
    void displaySettings() throws Exception {
        Monster ant = spawn("amod:ant", "Ant", 0, 0);
        Monster bee = spawn("bmod:bee", "Bee", 10, 0);
        Monster orc = spawn("omod:orc", "Orc", 20, 0);
        mb("team add amod");
        mb("team add bmod");
        TeamManager.mergeAlliances(List.of("amod", "bmod"), level);
        String icon = icon("amod");

        TeamManager.setShowModIdForRange("all", false);
        tick(40);
        assertEquals(icon + "Ant", text(ant.m_7770_()));
        // A range of "%" plus the alliance number, for example "%1" for alliance 1, covers that
        // alliance's members, so both ant and bee lose the icon.
        TeamManager.setShowAllianceIconForRange("%" + TeamManager.getAllianceNumber("amod"), false);
        tick(40);
        assertEquals("Ant", text(ant.m_7770_()));
        assertEquals("Bee", text(bee.m_7770_()));
        // A mod id as the range affects only that team: ant's name goes away entirely, while bee
        // keeps "Bee".
        TeamManager.setShowNameForRange("amod", false);
        tick(40);
        assertNull(ant.m_7770_());
        assertEquals("Bee", text(bee.m_7770_()));

        TeamManager.disableAllDisplayOptions();
        tick(40);
        assertNull(bee.m_7770_());

        TeamManager.setShowBothForRange("all", true);
        tick(40);
        assertEquals(icon + "[bmod] Bee", text(bee.m_7770_()));
        // Orc is on no team, and its hand-set name must be cleared too; the clear is checked
        // without a tick.
        orc.m_6593_(Component.m_237113_("Grog"));
        TeamManager.clearAllCustomNames(level);
        assertNull(ant.m_7770_());
        assertNull(bee.m_7770_());
        assertNull(orc.m_7770_());
    }

    @Test
    void touchRangeEffect() {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("mybattlemod:touch_range"));
        var block = player.m_21051_(ForgeMod.BLOCK_REACH.get());
        var entity = player.m_21051_(ForgeMod.ENTITY_REACH.get());

        // Amplifier 1 adds 2.0 to each reach, 4.5 to 6.5 and 3.0 to 5.0, so the bonus is the
        // amplifier plus one.
        player.m_7292_(new MobEffectInstance(effect, 100, 1));
        assertEquals(6.5, block.getValue(), 1e-9);
        assertEquals(5.0, entity.getValue(), 1e-9);
        player.m_21195_(effect);
        assertEquals(4.5, block.getValue(), 1e-9);
        assertEquals(3.0, entity.getValue(), 1e-9);

        // Amplifier 0 gives 4.5 + 1.0 = 5.5; with a duration of 3 the effect runs out within
        // tick(3), and both values return to base.
        player.m_7292_(new MobEffectInstance(effect, 3, 0));
        assertEquals(5.5, block.getValue(), 1e-9);
        tick(3);
        assertEquals(4.5, block.getValue(), 1e-9);
        assertEquals(3.0, entity.getValue(), 1e-9);
    }
}
