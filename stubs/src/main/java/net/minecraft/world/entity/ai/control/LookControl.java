// Stand-in for Minecraft's LookControl: turns a mob's head toward something it wants to look at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob f_24937_;
    protected double f_24940_, f_24941_, f_24942_;
    protected boolean lookAtRequested;

    public LookControl(Mob mob) { this.f_24937_ = mob; }

    public void m_24960_(Entity entity, float yMax, float xMax) {
        m_24950_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), yMax, xMax);
    }

    public void m_24950_(double x, double y, double z, float yMax, float xMax) {
        this.f_24940_ = x;
        this.f_24941_ = y;
        this.f_24942_ = z;
        this.lookAtRequested = true;
    }

    /**
     * Yaw snaps at once and limits and pitch are ignored; Minecraft turns gradually within them.
     */
    public void m_8128_() {
        if (!lookAtRequested) return;
        lookAtRequested = false;
        double dx = f_24940_ - f_24937_.m_20185_(), dz = f_24942_ - f_24937_.m_20189_();
        f_24937_.m_5616_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
    }
}
