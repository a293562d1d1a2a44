// Stand-in for Minecraft's WrappedGoal: a goal with its priority and whether it is running.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Unlike Minecraft's, which compares wrapped goals by their inner goal, equals and hashCode here
 * stay those of Object.
 */
public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean isRunning;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public boolean m_26002_(WrappedGoal other) { return m_6767_() && other.m_26012_() < m_26012_(); }
    @Override public boolean m_8036_() { return goal.m_8036_(); }
    @Override public boolean m_8045_() { return goal.m_8045_(); }
    @Override public boolean m_6767_() { return goal.m_6767_(); }
    @Override public void m_8056_() { if (!isRunning) { isRunning = true; goal.m_8056_(); } }
    @Override public void m_8041_() { if (isRunning) { isRunning = false; goal.m_8041_(); } }
    @Override public boolean m_183429_() { return goal.m_183429_(); }
    @Override public void m_8037_() { goal.m_8037_(); }
    @Override public void m_7021_(EnumSet<Flag> flags) { goal.m_7021_(flags); }
    @Override public EnumSet<Flag> m_7684_() { return goal.m_7684_(); }
    public boolean m_7620_() { return isRunning; }
    public int m_26012_() { return priority; }
    public Goal m_26015_() { return goal; }
}
