// Stand-in for Minecraft 1.20.1 (not the real game): a player, named by its name, with reach attributes.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public abstract class Player extends LivingEntity {
    protected Player(EntityType<?> type, Level level, String name) {
        super(type, level, name, ForgeMod.BLOCK_REACH.get(), ForgeMod.ENTITY_REACH.get());
    }

    public abstract boolean m_7500_();

    public void m_5661_(Component message, boolean actionBar) {
    }

    /** As in the game, a player's name is its own, never a custom name. */
    @Override
    public Component m_7755_() {
        return Component.m_237113_(getBaseName());
    }

    @Override
    public String m_6302_() {
        return getBaseName();
    }
}
