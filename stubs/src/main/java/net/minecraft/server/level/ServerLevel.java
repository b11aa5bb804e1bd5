// Stand-in for Minecraft 1.20.1 (not the real game): a server dimension that ticks its entities.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private int particleCount;

    public ServerLevel(MinecraftServer server, ResourceLocation dimension) {
        this.server = server;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        Entity e = entities.get(uuid);
        return e != null && e.m_6084_() ? e : null;
    }

    public Iterable<Entity> m_8583_() {
        return aliveEntities();
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        return aliveEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public Scoreboard m_6188_() {
        return server.getScoreboard();
    }

    /**
     * Returns count here; the game returns how many players the particles were sent to.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        particleCount += count;
        return count;
    }

    /**
     * Unlike the game, a second entity with the same UUID replaces the first instead of being
     * refused.
     */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void tick() {
        gameTime++;
        for (Entity e : aliveEntities()) {
            if (e.m_6084_()) e.tick();
        }
    }

    public int getParticleCount() {
        return particleCount;
    }

    @Nullable
    public Entity findByName(String name) {
        for (Entity e : aliveEntities()) {
            if (name.equals(e.getBaseName()) || (e.m_7770_() != null && name.equals(e.m_7770_().getString()))) return e;
        }
        return null;
    }
}
