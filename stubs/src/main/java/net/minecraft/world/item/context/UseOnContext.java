// Stand-in for Minecraft 1.20.1 (not the real game): a right click of an item on a block face.
package net.minecraft.world.item.context;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class UseOnContext {
    @Nullable private final Player player;
    private final BlockPos clickedPos;
    private final Direction face;

    public UseOnContext(@Nullable Player player, InteractionHand hand, BlockPos clickedPos, Direction face) {
        this.player = player;
        this.clickedPos = clickedPos;
        this.face = face;
    }

    public Direction m_43719_() {
        return face;
    }

    @Nullable
    public Player m_43723_() {
        return player;
    }

    /**
     * The level is taken from the player, so this throws when there is no player; the game's
     * context stores its own level.
     */
    public Level m_43725_() {
        return player.m_9236_();
    }

    public BlockPos m_8083_() {
        return clickedPos;
    }
}
