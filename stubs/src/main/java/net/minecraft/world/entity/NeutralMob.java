// Stand-in for Minecraft's NeutralMob: a mob that turns angry at a target for a while.
package net.minecraft.world.entity;

import java.util.UUID;

public interface NeutralMob {
    int m_6784_();
    void m_7870_(int ticks);
    UUID m_6120_();
    void m_6925_(UUID target);
    void m_6825_();

    default boolean m_21660_() { return m_6784_() > 0; }

    default void m_21662_() {
        m_6925_(null);
        m_7870_(0);
        if (this instanceof Mob mob) {
            mob.m_6703_(null);
            mob.m_6710_(null);
        }
    }
}
