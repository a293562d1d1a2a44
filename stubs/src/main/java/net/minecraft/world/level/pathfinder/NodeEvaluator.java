// Stand-in for Minecraft's NodeEvaluator: classifies blocks for a mob's path finding.
package net.minecraft.world.level.pathfinder;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
    protected BlockGetter f_77312_;
    protected Mob f_77313_;
    protected int f_77315_;
    protected int f_77316_;
    protected int f_77317_;

    protected NodeEvaluator() {}

    /**
     * Minecraft's version also clears a node cache; this stub has none.
     */
    public void m_6028_(BlockGetter level, Mob mob) {
        this.f_77312_ = level;
        this.f_77313_ = mob;
        this.f_77315_ = (int) Math.floor(mob.m_20205_() + 1.0F);
        this.f_77316_ = (int) Math.floor(mob.m_20206_() + 1.0F);
        this.f_77317_ = f_77315_;
    }

    public abstract BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z);
}
