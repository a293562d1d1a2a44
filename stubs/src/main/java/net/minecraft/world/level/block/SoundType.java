// Stand-in for Minecraft's SoundType: the volume, pitch and sounds of a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Defines only five of Minecraft's many sound types.
 */
public class SoundType {
    public static final SoundType f_56742_ = of(1.0F, 1.0F, "stone");
    public static final SoundType f_56743_ = of(1.0F, 1.5F, "metal");
    public static final SoundType f_56744_ = of(1.0F, 1.0F, "glass");
    public static final SoundType f_56724_ = of(1.0F, 1.0F, "calcite");
    public static final SoundType f_154677_ = of(1.0F, 1.0F, "deepslate");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
            SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(float volume, float pitch, String name) {
        return new SoundType(volume, pitch, sound(name, "break"), sound(name, "step"), sound(name, "place"),
                sound(name, "hit"), sound(name, "fall"));
    }

    private static SoundEvent sound(String name, String action) {
        // Makes a new, unregistered SoundEvent for each sound, where Minecraft's sound types use
        // the registered entries of its SoundEvents class.
        return SoundEvent.m_262824_(new ResourceLocation("block." + name + "." + action));
    }

    public float m_56773_() { return volume; }

    public float m_56774_() { return pitch; }

    public SoundEvent m_56775_() { return breakSound; }

    public SoundEvent m_56776_() { return stepSound; }

    public SoundEvent m_56777_() { return placeSound; }

    public SoundEvent m_56778_() { return hitSound; }

    public SoundEvent m_56779_() { return fallSound; }
}
