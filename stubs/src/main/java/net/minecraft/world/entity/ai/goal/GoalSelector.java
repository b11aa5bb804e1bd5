// Stand-in for Minecraft 1.20.1 (not the real game): picks and runs one goal at a time by priority.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    /**
     * The goal that holds the selector. As in the game, a running goal taken out of the set without
     * being stopped keeps holding it, and only a goal of a lower priority number can take over.
     */
    @Nullable private WrappedGoal running;

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
    }

    public Set<WrappedGoal> m_148105_() {
        return goals;
    }

    public void tick() {
        if (running != null && goals.contains(running) && !running.m_8045_()) running.m_8041_();
        if (running != null && !running.isRunning()) running = null;
        List<WrappedGoal> byPriority = new ArrayList<>(goals);
        byPriority.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal candidate : byPriority) {
            if (running != null && candidate.getPriority() >= running.getPriority()) break;
            if (candidate.m_8036_()) {
                if (running != null) running.m_8041_();
                running = candidate;
                candidate.m_8056_();
                break;
            }
        }
        if (running != null && goals.contains(running)) running.m_8037_();
    }

    @Nullable
    public Goal getRunningGoal() {
        return running == null ? null : running.m_26015_();
    }
}
