/*
 * Drives the battle, boss and move wands through the player's use, use on an entity, sneak use and
 * use on a block. Replies are read from the action bar or the last chat line. Each test holds one
 * wand, spawns mobs whose type prefix names their mod, and checks the replies, team and boss bar
 * state, particle counts and the tooltip lines. Wand modes and boss bars are static, so
 * ServerTestBase puts them back after each test.
 */
package com.cydanex.mybattlemod;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.mybattlemod.item.BossWandItem;
import com.cydanex.mybattlemod.item.ModItems;
import com.cydanex.mybattlemod.item.MoveWandItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

/** The three wands, held and used by the player as a right click would. */
class WandJobsTest extends ServerTestBase {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /**
     * Returns the item so that the tooltip can be asked for later.
     */
    private Item hold(Item item) {
        player.setItemInHand(HAND, new ItemStack(item));
        return item;
    }

    /**
     * Mode switches reply on the action bar, so the newest entry there is read; this gives "" when
     * nothing has been written.
     */
    private String use() {
        player.useItem(HAND);
        return player.actionBar.isEmpty() ? "" : text(player.actionBar.get(player.actionBar.size() - 1));
    }

    /**
     * Replies to using a wand on an entity go to chat, so the last chat line is returned.
     */
    private String useOn(LivingEntity target) {
        player.useItemOn(target, HAND);
        return lastChat();
    }

    private String sneakUse() {
        // Sneak is held only for this one use, so later uses are plain ones again.
        player.setShiftKeyDown(true);
        player.useItem(HAND);
        player.setShiftKeyDown(false);
        return lastChat();
    }

    /** The tooltip is drawn by the client on hover; there is no server path, so the item is asked as the client would. */
    private List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        item.m_7373_(new ItemStack(item), level, lines, TooltipFlag.NORMAL);
        return lines.stream().map(Component::getString).toList();
    }

    /**
     * Bars are kept under the entity's m_20148_, so this gives null once a bar is removed.
     */
    private ServerBossEvent bar(Entity e) {
        return BossWandItem.getActiveBossBars().get(e.m_20148_());
    }

    @Test
    void battleWand() {
        Item wand = hold(ModItems.BATTLE_WAND.get());
        // The zmod prefix becomes the team name for both Zed and Zoe; the boss's cmod prefix
        // becomes a second team.
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        Monster zoe = spawn("zmod:zombie", "Zoe", 5, 0);
        Monster boss = spawn("cmod:boss", "Boss", 7, 0);

        // Leader mode is static: toggle off, use, toggle back on before any assertion can fail.
        String off = use();
        String created = useOn(zed);
        String on = use();
        assertEquals("Battle wand: teams without a leader", off);
        assertEquals("Created team zmod without a leader (1 teams)", created);
        assertEquals("Battle wand: teams get a leader", on);
        // Zoe was taken into team zmod when the team was created from Zed.
        assertEquals("zmod", team(zoe));

        assertEquals("zmod is already a team (1 teams)", useOn(zoe));
        // Leader mode is on again here, so this team gets the boss as leader and the count rises
        // to 2.
        assertEquals("Created team cmod led by boss (2 teams)", useOn(boss));
        assertEquals("cmod", team(boss));
        // Using the wand on a leader disbands that leader's team.
        assertEquals("Disbanded team cmod (1 left)", useOn(boss));
        assertNull(team(boss));

        assertEquals("Disbanded all teams (0 left)", sneakUse());
        assertNull(team(zed));
        assertEquals(List.of("Use: switch between teams with and without a leader", "Sneak + use: disband all teams",
                "Use on a mob: make a team of its mod", "Use on a leader: disband its team"), tooltip(wand));
    }

    @Test
    void bossWand() throws Exception {
        Item wand = hold(ModItems.BOSS_WAND.get());
        Monster zed = spawn("zmod:zombie", "Zed", 3, 0);
        Monster zoe = spawn("zmod:zombie", "Zoe", 5, 0);
        Monster solo = spawn("omod:orc", "Solo", 7, 0);
        // Zed and Zoe now share team zmod, while Solo's omod prefix has no team.
        run("mybattlemod team add zmod");

        // Each plain use moves the colour cycle on, so two uses name different colours.
        String c1 = use(), c2 = use();
        assertTrue(c1.matches("Boss bar colour: [A-Z]+"), c1);
        assertNotEquals(c1, c2);

        String added = useOn(zed);
        assertTrue(added.startsWith("Boss bar added for") && added.endsWith("Zed"), added);
        // The cycle moves on after Zed's bar is made, yet Zoe matches Zed because team members
        // share a colour; teamless Solo takes the current cycle colour.
        String cycle = use();
        useOn(zoe);
        assertEquals(bar(zed).m_18862_(), bar(zoe).m_18862_(), "the team colour wins over the changed cycle colour");
        assertEquals("Boss bar added for Solo", useOn(solo));
        assertEquals(cycle, "Boss bar colour: " + bar(solo).m_18862_().name());
        assertTrue(bar(solo).isVisible());
        assertTrue(bar(solo).getPlayers().contains(player));

        int before = level.getParticleCount();
        tick(2);
        // There are three bars, for Zed, Zoe and Solo, and each adds 12 particles over two ticks,
        // making 36.
        assertEquals(3 * 12, level.getParticleCount() - before);

        solo.hurt(new DamageSource(player, player), 5);
        tick(1);
        // 5 damage out of 20 health leaves 15/20, which is 0.75 after the next tick's update.
        assertEquals(0.75f, bar(solo).getProgress(), 1e-6);

        // Imp lives in the nether level, yet its bar is still updated: 10 of 20 health gives 0.5.
        Monster imp = new Monster(EntityType.of("nmod:imp"), server.getNether(), "Imp");
        server.getNether().m_7967_(imp);
        useOn(imp);
        imp.hurt(new DamageSource(player, player), 10);
        tick(1);
        assertNotNull(bar(imp), "a mob in another level keeps its bar");
        assertEquals(0.5f, bar(imp).getProgress(), 1e-6);

        // The bar is held on to here so the test can check that removal also hides it.
        ServerBossEvent soloBar = bar(solo);
        assertEquals("Boss bar removed from Solo", useOn(solo));
        assertNull(bar(solo));
        assertFalse(soloBar.isVisible());

        ServerBossEvent zedBar = bar(zed);
        zed.hurt(new DamageSource(player, player), 100);
        // A killing hit removes the bar at once, with no tick; a discarded mob loses its bar on
        // the next tick.
        assertNull(bar(zed));
        assertFalse(zedBar.isVisible());
        zoe.discard();
        tick(1);
        assertNull(bar(zoe));

        assertEquals("The boss wand cannot be used on players", useOn(player));
        assertEquals(List.of("Use on a mob: add or remove its boss bar", "Use: change the boss bar colour"), tooltip(wand));
    }

    @Test
    void moveWand() {
        Item wand = hold(ModItems.MOVE_WAND.get());
        // Zed is teamless, and the move wand needs no team.
        Monster zed = spawn("omod:orc", "Zed", 3, 0);

        // The mode starts on teleport, so the first use switches to walk and the second back to
        // teleport.
        assertEquals("Move wand: walk", use());
        assertEquals("Move wand: teleport", use());

        assertEquals("Selected Zed", useOn(zed));
        assertEquals("Deselected Zed", useOn(zed));
        assertEquals("Selected Zed", useOn(zed));
        int before = level.getParticleCount();
        tick(2);
        // One selected mob adds one particle over two ticks.
        assertEquals(1, level.getParticleCount() - before);

        player.useItemOnBlock(new BlockPos(10, 63, 10), Direction.UP, HAND);
        assertEquals("Moved 1 of 1 selected", lastChat());
        // Teleporting onto block (10, 63, 10) puts the mob at 10.5, 64.5, 10.5.
        assertEquals(10.5, zed.m_20185_(), 1e-9);
        assertEquals(64.5, zed.getY(), 1e-9);
        assertEquals(10.5, zed.m_20189_(), 1e-9);

        // The mode is switched to walk for this one order and then back to teleport. The walk
        // notice is followed by one more chat line.
        use();
        player.useItemOnBlock(new BlockPos(15, 63, 10), Direction.UP, HAND);
        use();
        assertEquals("Zed starts walking", text(player.chat.get(player.chat.size() - 2)));
        // The walk does not move the mob at once.
        assertEquals(10.5, zed.m_20185_(), 1e-9);
        tick(2);
        zed.m_21573_().m_26519_(10.5, 64, 30.5, 1.0); // other AI pulls it away: the walk order is renewed each tick
        tick(40);
        // Within 40 ticks Zed reaches the centre of the target block, at 15.5, 10.5, give or take
        // half a block.
        assertEquals(15.5, zed.m_20185_(), 0.5);
        assertEquals(10.5, zed.m_20189_(), 0.5);
        zed.m_21573_().m_26519_(10.5, 64, 10.5, 1.0); // arrived: the wand no longer steers it
        tick(40);
        assertEquals(10.5, zed.m_20185_(), 0.5);

        // Sneak use empties the selection, so the next use on a block finds nothing to move.
        assertEquals("Selection cleared", sneakUse());
        assertTrue(MoveWandItem.getSelectedMobs(player).isEmpty());
        player.useItemOnBlock(new BlockPos(0, 63, 0), Direction.UP, HAND);
        assertEquals("Nothing is selected", lastChat());

        useOn(zed);
        server.logout(player);
        // Logging out drops the player's selection.
        assertTrue(MoveWandItem.getSelectedMobs(player).isEmpty());
        assertEquals(4, tooltip(wand).size());
        assertEquals("Use on a mob: select or deselect it", tooltip(wand).get(0));
    }
}
