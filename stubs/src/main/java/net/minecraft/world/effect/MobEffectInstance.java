// Stand-in for Minecraft's MobEffectInstance: an effect with a remaining duration and amplifier (-1 lasts forever).
package net.minecraft.world.effect;

public class MobEffectInstance {
    public static final int f_267444_ = -1;

    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect) { this(effect, 0, 0); }
    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }
    /**
     * Drops ambient, visible and showIcon, which the game keeps.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19564_() { return amplifier; }
    public boolean m_267577_() { return duration == f_267444_; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tickDown() {
        if (m_267577_()) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    /**
     * Always writes " x n" and a raw -1; the game leaves out " x 1" and writes infinite.
     */
    @Override
    public String toString() { return effect.m_19481_() + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
