// Stand-in for Fossil's SleepSystem: puts its mob to sleep and wakes it; a forced sleep is not the mob's choice.
package com.github.teamfossilsarcheology.fossil.entity.prehistoric.system;

import net.minecraft.world.entity.Mob;

public class SleepSystem extends AISystem {
    private boolean sleepForced;

    public SleepSystem(Mob mob) { super(mob); }

    public void setSleeping(boolean sleeping) {
        if (sleeping) mob.m_5802_(mob.m_20183_());
        else mob.m_5796_();
    }

    public void setSleepForced(boolean forced) {
        sleepForced = forced;
        if (forced) setSleeping(true);
    }

    /** Lets the mob fall asleep each tick it is not already asleep. */
    @Override
    public void serverTick() {
        if (!mob.m_5803_()) setSleeping(true);
    }
}
