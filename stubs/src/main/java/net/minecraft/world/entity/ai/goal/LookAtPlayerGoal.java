// Stand-in for Minecraft's LookAtPlayerGoal: a mob looks at a nearby entity of a class.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class LookAtPlayerGoal extends Goal {
    protected final Mob f_25512_;
    protected final Class<? extends LivingEntity> f_25514_;
    protected final float f_25515_;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAt, float distance) {
        this.f_25512_ = mob;
        this.f_25514_ = lookAt;
        this.f_25515_ = distance;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    /**
     * Distance goes unused and no tick turns the head, unlike Minecraft's.
     */
    @Override
    public boolean m_8036_() { return f_25512_.m_5448_() != null && f_25514_.isInstance(f_25512_.m_5448_()); }
}
