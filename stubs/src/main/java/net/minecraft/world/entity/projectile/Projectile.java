// Stand-in for Minecraft 1.20.1 (not the real game): a projectile that remembers who shot it.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    @Nullable private Entity owner;

    public Projectile(EntityType<?> type, Level level, String name) {
        super(type, level, name);
    }

    @Nullable
    public Entity m_19749_() {
        return owner;
    }

    public void setOwner(@Nullable Entity owner) {
        this.owner = owner;
    }
}
