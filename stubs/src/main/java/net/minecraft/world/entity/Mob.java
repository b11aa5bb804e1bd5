// Stand-in for Minecraft 1.20.1 (not the real game): a living entity steered by goals and a navigation.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    @Nullable private LivingEntity target;

    public Mob(EntityType<?> type, Level level, String name) {
        super(type, level, name);
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    /**
     * The target is stored directly, while the game's setTarget also posts Forge's
     * LivingChangeTargetEvent, which can cancel or change it.
     */
    public void m_6710_(@Nullable LivingEntity target) {
        this.target = target;
    }

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    @Override
    public void tick() {
        super.tick();
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
    }
}
