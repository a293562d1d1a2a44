/*
 * Plays a hostile-category sound tied to an entity id. Each tick the sound follows the entity's
 * current position, and place sets the position and volume from it. A far source is heard HEARD_AT
 * blocks from the camera in its direction, at a volume set by its real distance.
 */
package com.lorrato.abyssalascentcore.client.helper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * A hostile sound that follows its entity instead of sitting in the spot it
 * started from, placed close to the listener in the entity's direction and
 * faded with the true distance.
 */
public final class DistantCallSound extends AbstractTickableSoundInstance {

    /** Distance from the listener the sound is placed at; nearer sources play where they are. */
    private static final double HEARD_AT = 2.0;

    /**
     * At zero, fading starts as soon as the source is any distance away.
     */
    private static final double FULL_AT = 0.0;

    /** Distance at which the volume reaches its faintest share, and stays there. */
    private static final double FAINTEST_AT = 150.0;
    /**
     * Share of the loudest volume that is kept at FAINTEST_AT and beyond.
     */
    private static final float FAINTEST = 0.35F;

    private final int entityId;
    /** The starting volume, which the fade scales down. */
    private final float loudest;

    /**
     * Last known position of the entity, updated only while it is alive.
     */
    private Vec3 source;

    private DistantCallSound(SoundEvent sound, int entityId, Vec3 source, float volume, float pitch) {
        super(sound, SoundSource.HOSTILE, SoundInstance.m_235150_());
        this.entityId = entityId;
        this.source = source;
        this.loudest = volume;
        this.f_119573_ = volume;
        this.f_119574_ = pitch;
        // Plays once, at world coordinates rather than relative to the listener.
        this.f_119578_ = false;
        this.f_119582_ = false;
        // Position and volume are set before the sound manager first reads them.
        place();
    }

    /**
     * Start a sound that follows {@code entityId} from {@code source}, if a
     * level is loaded.
     */
    public static void play(int entityId, Vec3 source, ResourceLocation sound, float volume, float pitch) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        minecraft.m_91106_().m_120367_(
                new DistantCallSound(SoundEvent.m_262824_(sound),
                        entityId, source, volume, pitch));
    }

    @Override
    public void m_7788_() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            // Stops the sound when the level is gone.
            m_119609_();
            return;
        }
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        // Once the entity is gone, keep its last position.
        if (entity != null && entity.m_6084_()) {
            source = entity.m_20182_();
        }
        place();
    }

    private void place() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The camera position stands for the listener.
        Vec3 ear = minecraft.f_91063_.m_109153_().m_90583_();

        // A source farther than HEARD_AT is placed HEARD_AT from the listener,
        // in its direction.
        Vec3 toward = source.m_82546_(ear);
        double distance = toward.m_82553_();
        // A source 30 blocks east is heard 2 blocks east of the camera. Sources closer than 2 play
        // where they are, which also avoids dividing by a zero distance.
        Vec3 at = distance < HEARD_AT ? source : ear.m_82549_(toward.m_82490_(HEARD_AT / distance));

        // Fade with the true distance to the source, not to the placed point.
        double far = Math.max(0.0, Math.min(1.0, (distance - FULL_AT) / (FAINTEST_AT - FULL_AT)));
        this.f_119573_ = loudest * (float) (1.0 - far * (1.0 - FAINTEST));

        this.f_119575_ = at.f_82479_;
        this.f_119576_ = at.f_82480_;
        this.f_119577_ = at.f_82481_;
    }
}
