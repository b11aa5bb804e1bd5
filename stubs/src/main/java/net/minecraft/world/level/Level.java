// Stand-in for Minecraft 1.20.1 (not the real game): a world holding entities and a game clock.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level {
    /**
     * Always false in this stub; Minecraft's Level takes this flag as a constructor argument.
     */
    public final boolean f_46443_;
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level() {
        f_46443_ = false;
    }

    protected List<Entity> aliveEntities() {
        entities.values().removeIf(e -> !e.m_6084_());
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : aliveEntities()) {
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) found.add(type.cast(e));
        }
        return found;
    }

    public abstract List<? extends Player> m_6907_();

    public long m_46467_() {
        return gameTime;
    }

    public abstract Scoreboard m_6188_();

    @Nullable
    public abstract MinecraftServer m_7654_();
}
