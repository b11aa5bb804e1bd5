// Stand-in for Minecraft 1.20.1 (not the real game): who dealt damage, directly and in the end.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    @Nullable private final Entity direct;
    @Nullable private final Entity causing;

    public DamageSource(@Nullable Entity direct, @Nullable Entity causing) {
        this.direct = direct;
        this.causing = causing;
    }

    @Nullable
    public Entity m_7639_() {
        return causing;
    }

    @Nullable
    public Entity m_7640_() {
        return direct;
    }
}
