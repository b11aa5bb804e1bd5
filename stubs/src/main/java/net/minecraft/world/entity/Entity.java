// Stand-in for Minecraft 1.20.1 (not the real game): a thing in a level with a position and a name.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final Level level;
    private final String baseName;
    private final UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    @Nullable private Component customName;
    private boolean customNameVisible;
    private boolean shiftKeyDown;
    private boolean removed;

    public Entity(EntityType<?> type, Level level, String name) {
        this.type = type;
        this.level = level;
        this.baseName = name;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public final double m_20185_() {
        return x;
    }

    public final double getY() {
        return y;
    }

    public final double m_20189_() {
        return z;
    }

    /**
     * This is a fixed 0.6 by 1.8 box at the feet for every type, where the game's box follows the
     * entity's dimensions.
     */
    public final AABB m_20191_() {
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    /**
     * The eye height is fixed at 1.62 for every entity, while the game takes it from the entity's
     * type and pose.
     */
    public final Vec3 m_146892_() {
        return new Vec3(x, y + 1.62, z);
    }

    @Nullable
    public MinecraftServer m_20194_() {
        return level.m_7654_();
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void m_20340_(boolean visible) {
        customNameVisible = visible;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void m_213846_(Component message) {
    }

    /**
     * This is just the name, while the game's display name also adds team formatting and a hover
     * event.
     */
    public Component m_5446_() {
        return m_7755_();
    }

    public boolean m_5833_() {
        return false;
    }

    public void m_6021_(double x, double y, double z) {
        setPos(x, y, z);
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public String m_6302_() {
        return m_20149_();
    }

    public void m_6593_(@Nullable Component name) {
        customName = name;
    }

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237113_(baseName);
    }

    @Nullable
    public Component m_7770_() {
        return customName;
    }

    public Level m_9236_() {
        return level;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void discard() {
        removed = true;
    }

    public void tick() {
    }

    /** 0 for any entity but an operator player. */
    protected int getPermissionLevel() {
        return 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        // The level is cast to ServerLevel unchecked, where the game passes null for a level that
        // is not a ServerLevel.
        return new CommandSourceStack(level.m_7654_(), (ServerLevel) level, this, new Vec3(x, y, z), getPermissionLevel());
    }
}
