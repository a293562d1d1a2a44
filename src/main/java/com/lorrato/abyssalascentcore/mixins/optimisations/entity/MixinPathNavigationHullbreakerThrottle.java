/*
 * Intercepts the coordinate form of moveTo. For mobs that HullbreakerPathThrottle applies to, keep
 * compares the current time and target with the last call that was allowed through. A kept call
 * only sets the speed through m_26517_ and returns true. Otherwise the new target and time are
 * recorded and the original moveTo runs.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerPathThrottle;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For mobs that {@link HullbreakerPathThrottle} applies to, a {@code moveTo} it
 * decides to keep only updates the speed and reports success instead of re-pathing.
 */
@Mixin(PathNavigation.class)
public abstract class MixinPathNavigationHullbreakerThrottle {

    @Shadow
    @Final
    protected Mob f_26494_;

    @Shadow
    public abstract void m_26517_(double speedModifier);

    /**
     * Long.MIN_VALUE until the first call is allowed through; keep receives it as the time of the
     * last re-path.
     */
    @Unique
    private long aacore$pathedAt = Long.MIN_VALUE;

    /**
     * Target of the last call allowed through; all three are 0 before the first one.
     */
    @Unique
    private double aacore$toX, aacore$toY, aacore$toZ;

    @Inject(method = "moveTo(DDDD)Z", at = @At("HEAD"), cancellable = true)
    private void aacore$throttle(double x, double y, double z, double speed, CallbackInfoReturnable<Boolean> cir) {
        if (!HullbreakerPathThrottle.applies(this.f_26494_)) {
            return;
        }

        // now is read from the mob's level with m_46467_().
        long now = this.f_26494_.m_9236_().m_46467_();
        if (HullbreakerPathThrottle.keep(this.f_26494_, (PathNavigation) (Object) this,
                now, this.aacore$pathedAt, x, y, z, this.aacore$toX, this.aacore$toY, this.aacore$toZ)) {
            m_26517_(speed);
            cir.setReturnValue(true);
        } else {
            // These fields are updated only when the call falls through to vanilla. A run of kept
            // calls is therefore always compared against the last real re-path, not against each
            // other.
            this.aacore$pathedAt = now;
            this.aacore$toX = x;
            this.aacore$toY = y;
            this.aacore$toZ = z;
        }
    }
}
