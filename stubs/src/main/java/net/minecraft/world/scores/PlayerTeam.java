// Stand-in for Minecraft 1.20.1 (not the real game): a scoreboard team with colour and friendly-fire flag.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class PlayerTeam extends Team {
    private final String name;
    final Set<String> members = new LinkedHashSet<>();
    private final Collection<String> view = Collections.unmodifiableSet(members);
    private ChatFormatting color = ChatFormatting.RESET;
    private boolean allowFriendlyFire = true;

    PlayerTeam(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Collection<String> m_6809_() {
        return view;
    }

    /**
     * Only stores the colour; the game's team also tells its scoreboard that it changed.
     */
    public void m_83351_(ChatFormatting color) {
        this.color = color;
    }

    public ChatFormatting getColor() {
        return color;
    }

    public void m_83355_(boolean allow) {
        this.allowFriendlyFire = allow;
    }

    public boolean isAllowFriendlyFire() {
        return allowFriendlyFire;
    }
}
