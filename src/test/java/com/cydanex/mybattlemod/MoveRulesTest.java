/*
 * Checks the walk order given by the move command and by the move wand. A walk steers each mob
 * toward the centre of a block. The tests send the mob elsewhere through m_21573_().m_26519_, as
 * other AI would, and then tick. If the mob comes back, the walk is still running. Walks end on
 * coming within one and a half blocks or after 200 ticks, and the wand refuses mobs more than 64
 * blocks away and players.
 */
package com.cydanex.mybattlemod;

import static org.junit.jupiter.api.Assertions.*;

import com.cydanex.mybattlemod.item.ModItems;
import com.cydanex.mybattlemod.manager.TeamManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class MoveRulesTest extends ServerTestBase {
    /**
     * Zed starts at x 0, z 20, so a walk to block x 63 has a centre 63.5 blocks east of it.
     */
    private Monster walker() {
        TeamManager.createTeamWithoutLeader(level, "zm");
        return spawn("zm:zombie", "Zed", 0, 20);
    }

    /** Steers the mob 20 blocks back, as other AI would; true when a running walk turns it round again. */
    private boolean steeredBack(Mob mob) {
        double x = mob.m_20185_();
        // The path request must succeed, so a false result from this helper can only come from a
        // walk pulling the mob back.
        assertTrue(mob.m_21573_().m_26519_(x - 20, 64, 20.5, 1.0));
        tick(10);
        // Ten ticks toward x - 20 would take the mob well past x - 1, so staying above it means
        // the walk turned it east again.
        return mob.m_20185_() > x - 1;
    }

    @Test
    void comingWithinOneAndAHalfBlocksEndsTheWalk() throws Exception {
        TeamManager.createTeamWithoutLeader(level, "zm");
        Monster near = spawn("zm:zombie", "Near", 9.5, 20.5), far = spawn("zm:zombie", "Far", 8.5, 20.5);
        run("mybattlemod move walk zm 10 64 20"); // centre 10.5, 20.5: Near is 1 block off, Far 2
        for (Mob m : List.of(near, far)) m.m_21573_().m_26519_(m.m_20185_(), 64, 40, 1.0); // other AI pulls them away
        tick(10);
        // Near was within the limit when the command ran, so its walk ended and the new order
        // takes it past z 22; Far is pulled back to the exact centre.
        assertTrue(near.m_20189_() > 22, "arrived at once, so no longer steered");
        assertEquals(10.5, far.m_20185_(), 1e-6);
        assertEquals(20.5, far.m_20189_(), 1e-6);
    }

    @Test
    void theWalkIsGivenUpAfter200Ticks() throws Exception {
        Monster zed = walker();
        run("mybattlemod move walk zm 63 64 20"); // 63.5 blocks: in path range, but 0.3 a tick needs ~205 ticks
        tick(100);
        // 100 ticks in, the walk still holds.
        assertTrue(steeredBack(zed));
        // That makes 205 ticks in all, counting the 10 inside steeredBack, which is past the
        // 200-tick limit.
        tick(95);
        assertTrue(zed.m_20185_() < 62, "not there yet");
        // The mob has not arrived, yet nothing turns it round any more, so the walk was given up
        // by time.
        assertFalse(steeredBack(zed));
    }

    @Test
    void theWandWalksNoMobFartherThan64BlocksAndNoPlayer() {
        // Zed has no team, and the wand needs none to select a mob.
        Monster zed = spawn("zm:zombie", "Zed", 0, 20);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOVE_WAND.get()));
        // The plain use switches the wand from teleport, the mode left by the base class, to walk.
        player.useItem(InteractionHand.MAIN_HAND);
        player.useItemOn(zed, InteractionHand.MAIN_HAND);
        // Both the mob and the player are selected, giving the count of 2.
        player.useItemOn(player, InteractionHand.MAIN_HAND);
        player.chat.clear();
        // The block centre at x 70.5 is more than 64 blocks from Zed at x 0, so Zed is refused as
        // well.
        player.useItemOnBlock(new BlockPos(70, 63, 20), Direction.UP, InteractionHand.MAIN_HAND);
        List<String> chat = player.chat.stream().map(c -> c.getString()).toList();
        assertTrue(chat.contains("Zed cannot reach that place"), chat.toString());
        assertTrue(chat.contains("Steve is not a mob and cannot walk"), chat.toString());
        assertEquals("Moved 0 of 2 selected", lastChat());
        tick(20);
        // The refused mob has not moved at all after 20 ticks.
        assertEquals(0, zed.m_20185_(), 1e-9);
    }
}
