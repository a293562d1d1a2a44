// Stand-in for Minecraft's MoveThroughVillageGoal: a mob walks through a village.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class MoveThroughVillageGoal extends Goal {
    private final PathfinderMob mob;

    public MoveThroughVillageGoal(PathfinderMob mob) { this.mob = mob; }

    @Override public boolean m_8036_() { return false; }
}
