// Stand-in for Minecraft 1.20.1 (not the real game): a chat text, literal or translatable.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import javax.annotation.Nullable;
import net.minecraft.ChatFormatting;

public interface Component extends Message {
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() {
        return m_237113_("");
    }

    /**
     * The game reads colour through getStyle() as a TextColor; this stub exposes a ChatFormatting
     * directly.
     */
    @Nullable
    ChatFormatting getColor();
}
