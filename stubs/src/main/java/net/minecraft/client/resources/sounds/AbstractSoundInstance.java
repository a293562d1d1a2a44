// Stand-in for Minecraft's AbstractSoundInstance: a sound instance kept in plain fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected Sound f_119570_;
    protected final SoundSource f_119571_;
    protected final ResourceLocation f_119572_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_;
    protected double f_119576_;
    protected double f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;
    protected RandomSource f_235066_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119572_ = location;
        this.f_119571_ = source;
        this.f_235066_ = random;
    }

    @Override public ResourceLocation m_7904_() { return f_119572_; }

    @Override
    public WeighedSoundEvents m_6775_(SoundManager manager) {
        WeighedSoundEvents events = manager.m_120384_(f_119572_);
        f_119570_ = events == null ? SoundManager.f_120344_ : events.m_213718_(f_235066_);
        return events;
    }

    @Override public Sound m_5891_() { return f_119570_; }
    @Override public SoundSource m_8070_() { return f_119571_; }
    @Override public boolean m_7775_() { return f_119578_; }
    @Override public boolean m_7796_() { return f_119582_; }
    @Override public int m_7766_() { return f_119579_; }
    /**
     * Returns the stored volume as is, unlike Minecraft, which multiplies it by a value sampled
     * from the chosen sound's volume.
     */
    @Override public float m_7769_() { return f_119573_; }
    /**
     * Returns the stored pitch as is, unlike Minecraft, which multiplies it by a value sampled
     * from the chosen sound's pitch.
     */
    @Override public float m_7783_() { return f_119574_; }
    @Override public double m_7772_() { return f_119575_; }
    @Override public double m_7780_() { return f_119576_; }
    @Override public double m_7778_() { return f_119577_; }
    @Override public SoundInstance.Attenuation m_7438_() { return f_119580_; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + f_119572_ + "]"; }
}
