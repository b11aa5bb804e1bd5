// Stand-in for Minecraft 1.20.1 (not the real game): common entity filters.
package net.minecraft.world.entity;

import java.util.function.Predicate;
import net.minecraft.world.entity.player.Player;

public final class EntitySelector {
    public static final Predicate<Entity> f_20406_ = e -> !e.m_5833_() && !(e instanceof Player p && p.m_7500_());

    private EntitySelector() {}
}
