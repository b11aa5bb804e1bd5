// Stand-in for Minecraft 1.20.1 (not the real game): walks a mob in a straight line to a point within 64 blocks.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.Path;

public class PathNavigation {
    private static final double MAX_DISTANCE = 64;

    private final Mob mob;
    private boolean moving;
    private double destX;
    private double destY;
    private double destZ;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    private boolean reachable(double x, double z) {
        double dx = x - mob.m_20185_(), dz = z - mob.m_20189_();
        return dx * dx + dz * dz <= MAX_DISTANCE * MAX_DISTANCE;
    }

    @Nullable
    public Path m_7864_(BlockPos pos, int accuracy) {
        return reachable(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5) ? new Path(pos) : null;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        if (!reachable(x, z)) return false;
        destX = x;
        destY = y;
        destZ = z;
        this.speed = speed;
        moving = true;
        return true;
    }

    public boolean isDone() {
        return !moving;
    }

    /**
     * The mob moves straight toward the destination at speed × 0.25 per tick, through any blocks,
     * with Y set to the destination; the game follows a computed path instead.
     */
    public void tick() {
        if (!moving) return;
        double dx = destX - mob.m_20185_(), dz = destZ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = speed * 0.25;
        if (distance <= step) {
            mob.setPos(destX, destY, destZ);
            moving = false;
        } else {
            mob.setPos(mob.m_20185_() + dx / distance * step, destY, mob.m_20189_() + dz / distance * step);
        }
    }
}
