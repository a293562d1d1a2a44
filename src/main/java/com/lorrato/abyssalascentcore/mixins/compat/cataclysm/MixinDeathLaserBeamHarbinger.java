/*
 * Changes the death laser beam in two places. Its update tied to a caster is replaced: yaw and
 * pitch each move through HarbingerLaser.turnTowards toward the caster's facing, and the beam is
 * placed 2.7 above the caster. After every normal tick, when the caster's entity type name
 * contains "harbinger", HarbingerLaser.destroyAlongPath breaks blocks using the beam and its
 * shadowed collision point.
 */
package com.lorrato.abyssalascentcore.mixins.compat.cataclysm;

import com.lorrato.abyssalascentcore.compat.cataclysm.harbinger.HarbingerLaser;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.github.L_Ender.cataclysm.entity.projectile.Death_Laser_Beam_Entity", remap = false)
public abstract class MixinDeathLaserBeamHarbinger extends Entity {

    /**
     * Only satisfies Entity's constructor so the class compiles; a mixin class is never built
     * itself.
     */
    protected MixinDeathLaserBeamHarbinger(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Shadow public LivingEntity caster;
    @Shadow public double collidePosX;
    @Shadow public double collidePosY;
    @Shadow public double collidePosZ;

    @Shadow public abstract float getYaw();

    @Shadow public abstract float getPitch();

    @Shadow public abstract void setYaw(float f);

    @Shadow public abstract void setPitch(float f);

    /** The beam turns gradually toward the caster's facing instead of snapping to it. */
    @Inject(method = "updateWithHarbinger", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$laggingAim(CallbackInfo ci) {
        // Target angles in radians from the caster's body yaw and head pitch.
        float targetYaw = (caster.f_20883_ + 90.0f) * 3.1415927f / 180.0f;
        // Yaw gets 90 degrees added, so a body yaw of 0 gives about 1.571 rad. Pitch is negated,
        // so a caster pitch of -30 degrees gives about 0.524 rad.
        float targetPitch = -caster.m_146909_() * 3.1415927f / 180.0f;
        // Each update moves the angles only by whatever turnTowards returns from the current
        // value, so reaching the caster's facing can take several updates.
        setYaw(HarbingerLaser.turnTowards(getYaw(), targetYaw));
        setPitch(HarbingerLaser.turnTowards(getPitch(), targetPitch));
        // Keep the beam origin above the caster.
        m_6034_(caster.m_20185_(), caster.m_20186_() + 2.7, caster.m_20189_());
        // Cancelling skips the target's own updateWithHarbinger body, so only the angles and
        // position set here apply.
        ci.cancel();
    }

    /** Breaks the blocks along the beam's path when the Harbinger fires it. */
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void aacore$cutBlocks(CallbackInfo ci) {
        // The caster null check comes first. The type test compares the string form of the entity
        // type, so any type whose name contains "harbinger" qualifies.
        if (this.caster != null && this.caster.m_6095_().toString().contains("harbinger")) {
            HarbingerLaser.destroyAlongPath(this, collidePosX, collidePosY, collidePosZ);
        }
    }
}
