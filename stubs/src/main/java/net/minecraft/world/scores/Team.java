// Stand-in for Minecraft 1.20.1 (not the real game): a named group of scoreboard members.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    public abstract String getName();

    public abstract Collection<String> m_6809_();
}
