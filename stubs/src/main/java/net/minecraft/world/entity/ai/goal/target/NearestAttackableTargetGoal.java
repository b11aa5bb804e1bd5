// Stand-in for Minecraft 1.20.1 (not the real game): targets the nearest entity of a class within 16 blocks.
package net.minecraft.world.entity.ai.goal.target;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    /**
     * This is a fixed range, where the game uses the mob's follow-range attribute.
     */
    private static final double RANGE = 16;

    private final Mob mob;
    private final Class<T> targetType;
    @Nullable private final Predicate<LivingEntity> filter;
    @Nullable private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * randomInterval, mustSee and mustReach are ignored, so each check scans with no sight test;
     * the game skips most checks at random.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> filter) {
        this.mob = mob;
        this.targetType = targetType;
        this.filter = filter;
    }

    @Override
    public boolean m_8036_() {
        target = null;
        double best = RANGE * RANGE;
        for (T e : mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82400_(RANGE), EntitySelector.f_20406_)) {
            double d = mob.m_20280_(e);
            if (e != mob && d <= best && (filter == null || filter.test(e))) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        return target != null && target.m_6084_() && mob.m_20280_(target) <= RANGE * RANGE;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        target = null;
    }
}
