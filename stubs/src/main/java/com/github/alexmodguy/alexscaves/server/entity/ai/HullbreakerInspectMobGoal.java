// Stand-in for Alex's Caves' HullbreakerInspectMobGoal: the hullbreaker's goal of circling a mob it noticed.
package com.github.alexmodguy.alexscaves.server.entity.ai;

import com.github.alexmodguy.alexscaves.server.entity.living.HullbreakerEntity;
import net.minecraft.world.entity.ai.goal.Goal;

public class HullbreakerInspectMobGoal extends Goal {
    protected final HullbreakerEntity hullbreaker;

    public HullbreakerInspectMobGoal(HullbreakerEntity hullbreaker) {
        this.hullbreaker = hullbreaker;
    }

    @Override
    public boolean m_8036_() {
        return false;
    }
}
