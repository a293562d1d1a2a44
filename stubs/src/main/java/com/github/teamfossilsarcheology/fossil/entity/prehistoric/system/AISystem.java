// Stand-in for Fossil's AISystem: a per-mob behaviour system that keeps its mob.
package com.github.teamfossilsarcheology.fossil.entity.prehistoric.system;

import net.minecraft.world.entity.Mob;

public abstract class AISystem {
    protected final Mob mob;

    protected AISystem(Mob mob) { this.mob = mob; }

    public abstract void serverTick();
}
