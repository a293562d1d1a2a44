// Stand-in for Minecraft's MoveControl: moves a mob toward a wanted position at a speed each tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    protected final Mob f_24974_;
    protected double f_24975_, f_24976_, f_24977_;
    protected double f_24978_;
    protected boolean operating;

    public MoveControl(Mob mob) { this.f_24974_ = mob; }

    public void m_6849_(double x, double y, double z, double speed) {
        this.f_24975_ = x;
        this.f_24976_ = y;
        this.f_24977_ = z;
        this.f_24978_ = speed;
        this.operating = true;
    }

    public void m_8126_() {
        if (!operating) return;
        double dx = f_24975_ - f_24974_.m_20185_(), dy = f_24976_ - f_24974_.m_20186_(), dz = f_24977_ - f_24974_.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = f_24978_ * (f_24974_.m_21051_(Attributes.f_22279_) == null ? 0.25 : f_24974_.m_21133_(Attributes.f_22279_));
        if (dist <= step || dist < 1.0E-4) {
            f_24974_.m_6034_(f_24975_, f_24976_, f_24977_);
            operating = false;
            return;
        }
        f_24974_.m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        // Sets the position directly, ignoring collision; Minecraft sets forward speed and lets
        // movement physics move the mob.
        f_24974_.m_6034_(f_24974_.m_20185_() + dx / dist * step, f_24974_.m_20186_() + dy / dist * step, f_24974_.m_20189_() + dz / dist * step);
    }
}
