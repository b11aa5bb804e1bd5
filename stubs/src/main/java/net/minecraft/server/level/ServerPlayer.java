// Stand-in for Minecraft 1.20.1 (not the real game): a logged-in player that records the messages it gets.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;

public class ServerPlayer extends Player {
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    private BiConsumer<Component, Boolean> listener = (message, onActionBar) -> {};
    private boolean creative;
    private boolean spectator;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityType.PLAYER, level, name);
    }

    @Override
    public void m_213846_(Component message) {
        chat.add(message);
        listener.accept(message, false);
    }

    @Override
    public void m_5661_(Component message, boolean onActionBar) {
        if (!onActionBar) {
            m_213846_(message);
            return;
        }
        actionBar.add(message);
        listener.accept(message, true);
    }

    public void setListener(BiConsumer<Component, Boolean> listener) {
        this.listener = listener;
    }

    @Override
    public boolean m_7500_() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }

    public void setSpectator(boolean spectator) {
        this.spectator = spectator;
    }

    /** An operator's level (4 for the host of a world with cheats on); a new player has 0. */
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    protected int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Calls the item directly; the game's useItem first passes for spectators and for items on
     * cooldown.
     */
    public InteractionResultHolder<ItemStack> useItem(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        return stack.getItem() == null ? InteractionResultHolder.m_19098_(stack) : stack.getItem().m_7203_(m_9236_(), this, hand);
    }

    /**
     * The game first lets the target entity handle the interaction and passes for spectators; here
     * only the held item is asked.
     */
    public InteractionResult useItemOn(LivingEntity target, InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        return stack.getItem() == null ? InteractionResult.PASS : stack.getItem().m_6880_(stack, this, target, hand);
    }

    /**
     * The game tries the clicked block's own use before the item's, and passes for spectators;
     * here the item is used straight away.
     */
    public InteractionResult useItemOnBlock(BlockPos pos, Direction face, InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        return stack.getItem() == null ? InteractionResult.PASS : stack.getItem().m_6225_(new UseOnContext(this, hand, pos, face));
    }
}
