// Stand-in for Minecraft 1.20.1 (not the real game): a boss bar's name, colour and progress.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public abstract class BossEvent {
    public enum BossBarColor { PINK, BLUE, RED, GREEN, YELLOW, PURPLE, WHITE }

    public enum BossBarOverlay { PROGRESS, NOTCHED_6, NOTCHED_10, NOTCHED_12, NOTCHED_20 }

    private final Component name;
    private final BossBarColor color;
    private float progress = 1;

    /**
     * The overlay argument is ignored, while the game's BossEvent stores it.
     */
    public BossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public BossBarColor m_18862_() {
        return color;
    }

    public void m_142711_(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    public Component getName() {
        return name;
    }
}
