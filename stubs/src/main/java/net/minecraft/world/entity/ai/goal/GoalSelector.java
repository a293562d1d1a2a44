// Stand-in for Minecraft's GoalSelector: a mob's goals by priority; each tick starts, runs and stops them.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Built with no arguments and ticks without profiling, unlike Minecraft's GoalSelector, whose
 * constructor takes a profiler supplier and whose tick wraps its phases in profiler sections.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final java.util.EnumSet<Goal.Flag> disabledFlags = java.util.EnumSet.noneOf(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); }

    public void m_262460_(Predicate<Goal> filter) { availableGoals.removeIf(w -> { if (filter.test(w.m_26015_())) { w.m_8041_(); return true; } return false; }); }

    public Set<WrappedGoal> m_148105_() { return availableGoals; }
    public Stream<WrappedGoal> m_25386_() { return availableGoals.stream().filter(WrappedGoal::m_7620_); }

    public void m_25373_() {
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() && (!w.m_8045_() || w.m_7684_().stream().anyMatch(disabledFlags::contains))) w.m_8041_();
        }
        lockedFlags.entrySet().removeIf(e -> !e.getValue().m_7620_());
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() || w.m_7684_().stream().anyMatch(disabledFlags::contains)) continue;
            boolean free = w.m_7684_().stream().allMatch(f -> {
                WrappedGoal holder = lockedFlags.get(f);
                return holder == null || w.m_26002_(holder);
            });
            if (free && w.m_8036_()) {
                for (Goal.Flag f : w.m_7684_()) {
                    WrappedGoal holder = lockedFlags.get(f);
                    if (holder != null) holder.m_8041_();
                    lockedFlags.put(f, w);
                }
                w.m_8056_();
            }
        }
        m_186081_(true);
    }

    public void m_25355_(Goal.Flag flag) { disabledFlags.add(flag); }
    public void m_25374_(Goal.Flag flag) { disabledFlags.remove(flag); }

    public void m_186081_(boolean all) {
        for (WrappedGoal w : availableGoals) {
            if (w.m_7620_() && (all || w.m_183429_())) w.m_8037_();
        }
    }
}
