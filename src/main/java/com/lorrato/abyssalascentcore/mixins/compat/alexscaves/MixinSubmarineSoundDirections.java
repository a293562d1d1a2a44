/*
 * Overrides the engine sound's volume and pitch at the end of each m_7788_ call, after the stock
 * update, so these values are the ones that hold. Each tick it measures the submarine's
 * displacement and turn since the previous tick, eases the engine level stored in aacore$level,
 * and scales pitch and volume down when the craft isn't going ahead.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Sets the engine sound's volume and pitch from how the submarine is moving. */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.client.sound.SubmarineSound", remap = false)
public abstract class MixinSubmarineSoundDirections extends AbstractTickableSoundInstance {

    /** Pitch and volume factors when the craft isn't going ahead. */
    @Unique
    private static final float OTHER_PITCH = 0.7F;
    @Unique
    private static final float OTHER_VOLUME = 0.8F;

    /** Per tick of displacement that reads as moving, and of turn that reads as steering. */
    @Unique
    private static final double MIN_MOVE = 0.02D;
    @Unique
    private static final float MIN_TURN = 1.0F;

    /**
     * The submarine that the stock sound instance was built for.
     */
    @Shadow(remap = false) @Final
    private SubmarineEntity submarine;

    /** Engine level, eased up and down. */
    @Unique
    private float aacore$level;

    /**
     * Exists only so the class compiles against its superclass; its arguments play no part.
     */
    private MixinSubmarineSoundDirections() {
        super(null, SoundSource.PLAYERS, RandomSource.m_216327_());
    }

    @Inject(method = "m_7788_", at = @At("TAIL"), remap = false)
    private void aacore$bySpeed(CallbackInfo ci) {
        SubmarineEntity sub = submarine;
        // When m_6084_ is false, the values left by the stock tick stay as they are.
        if (!sub.m_6084_()) return;

        double moved = Math.sqrt(Mth.m_144952_(sub.m_20185_() - sub.f_19854_)
                + Mth.m_144952_(sub.m_20186_() - sub.f_19855_)
                + Mth.m_144952_(sub.m_20189_() - sub.f_19856_));
        float turned = Math.abs(Mth.m_14177_(sub.m_146908_() - sub.f_19859_));
        // The engine counts as running only with a passenger (m_20160_) and while m_20069_ holds.
        boolean under = sub.m_20160_() && sub.m_20069_();
        boolean moving = under && (moved > MIN_MOVE || turned > MIN_TURN);

        // The level rises 0.25 a tick and falls 0.1 a tick: from rest it reaches full in 4 ticks,
        // and from full it fades out over 10.
        aacore$level = moving
                ? Math.min(1.0F, aacore$level + 0.25F)
                : Math.max(0.0F, aacore$level - 0.1F);

        // Going ahead means accelerating, or moving the way the craft faces.
        boolean ahead = sub.getAcceleration() > 0.1F || aacore$goingAhead(sub, moved);

        // At level 1 the volume is 1 going ahead and 0.8 otherwise; at level 0 the engine is
        // silent.
        f_119573_ = aacore$level * (ahead ? 1.0F : OTHER_VOLUME);
        // Pitch runs from 0.8 at level 0 up to 1.2 at level 1, and the full-level pitch drops to
        // 0.84 when not going ahead.
        f_119574_ = (0.8F + aacore$level * 0.4F) * (ahead ? 1.0F : OTHER_PITCH);
    }

    /** Whether the last tick's movement ran mostly in the direction the craft faces. */
    @Unique
    private static boolean aacore$goingAhead(SubmarineEntity sub, double moved) {
        // At or below MIN_MOVE there is no direction worth judging, and this check also keeps the
        // division below off zero.
        if (moved <= MIN_MOVE) return false;

        double dx = sub.m_20185_() - sub.f_19854_;
        double dz = sub.m_20189_() - sub.f_19856_;
        // Horizontal facing vector built from the yaw converted to radians.
        double facingX = -Mth.m_14031_(sub.m_146908_() * (float) (Math.PI / 180D));
        double facingZ = Mth.m_14089_(sub.m_146908_() * (float) (Math.PI / 180D));

        // Horizontal displacement along the facing, divided by the full 3D distance, so vertical
        // motion lowers the ratio: level forward motion gives 1, a straight dive gives 0, and
        // anything above 0.5 counts as ahead.
        return (dx * facingX + dz * facingZ) / moved > 0.5D;
    }
}
