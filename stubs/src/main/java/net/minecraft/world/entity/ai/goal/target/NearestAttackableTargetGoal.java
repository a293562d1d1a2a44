// Stand-in for Minecraft's NearestAttackableTargetGoal: a mob targets the nearest matching entity of a class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob f_26135_;
    protected final Class<T> f_26048_;
    protected final int f_26049_;
    protected final boolean f_26136_;
    protected LivingEntity f_26050_;
    private final Predicate<LivingEntity> selector;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int interval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        this.f_26135_ = mob;
        this.f_26048_ = targetType;
        // Kept raw; Minecraft first passes the interval through reducedTickDelay.
        this.f_26049_ = interval;
        this.f_26136_ = mustSee;
        // mustReach is ignored here; Minecraft keeps only targets a path reaches.
        this.selector = selector;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        if (f_26049_ > 0 && f_26135_.m_217043_().m_188503_(f_26049_) != 0) return false;
        double range = f_26135_.m_21051_(Attributes.f_22277_) == null ? 16.0 : f_26135_.m_21133_(Attributes.f_22277_);
        f_26050_ = f_26135_.m_9236_().m_45976_(f_26048_, f_26135_.m_20191_().m_82377_(range, 4.0, range)).stream()
                .filter(e -> e != f_26135_ && f_26135_.m_6779_(e))
                // Within the range as far as the mob makes the entity out (its visibility), at least 2 blocks.
                .filter(e -> Math.sqrt(f_26135_.m_20280_(e)) <= Math.max(range * e.m_20968_(f_26135_), 2.0))
                .filter(e -> !f_26136_ || f_26135_.m_142582_(e))
                .filter(e -> selector == null || selector.test(e))
                .min(Comparator.comparingDouble(f_26135_::m_20280_))
                .orElse(null);
        return f_26050_ != null;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        // Minecraft also drops targets beyond follow range or, with mustSee, unseen too long.
        return target != null && target.m_6084_() && f_26135_.m_6779_(target);
    }

    @Override public void m_8056_() { f_26135_.m_6710_(f_26050_); }
    @Override public void m_8041_() { f_26135_.m_6710_(null); f_26050_ = null; }
}
