/*
 * Tunes the submarine's throttle, keys and movement around SubmarineTuning.working. The throttle
 * approach in tickController is redirected to fixed full-ahead or full-astern targets with a
 * larger step, and forced to zero when not working. Keys 0 to 2 come from SubmarineKeys and read
 * as released when not working, and matching key packets are dropped. Each tick clears the
 * throttle at its head when not working and clamps and drains it at its tail. Stock movement runs
 * only for unpiloted submarines.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.CommonProxy;
import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineKeys;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineTuning;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.BooleanSupplier;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Quicker throttle response, mod key bindings, no thrust or movement keys
 * outside working conditions, scaled speed and a throttle that drains when
 * the pilot lets go.
 */
@Pseudo
@Mixin(
        targets = "com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity",
        remap = false)
public abstract class MixinSubmarineHandling {

    @Shadow(remap = false)
    public abstract float getAcceleration();

    @Shadow(remap = false)
    public abstract void setAcceleration(float acceleration);

    /** Throttle heads for full ahead or full astern in larger steps; zero when not working. */
    @WrapOperation(method = "tickController",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/util/Mth;"
                                        + "m_14121_(FFF)F", remap = false),
            remap = false)
    private float aacore$quickThrottle(float acceleration,
                                       float targetAcceleration,
                                       float step,
                                       Operation<Float> original) {
        // Returning 0 replaces the approached value itself, so the throttle is set straight to
        // zero rather than stepped toward it.
        if (!SubmarineTuning.working((Entity) (Object) this)) {
            return 0f;
        }
        // Only the sign of the stock target is kept: any positive target heads for 0.65, and zero
        // or below heads for -0.25. From 0 toward full ahead the throttle reads 0.08, 0.16 and so
        // on, reaching 0.65 on the ninth step.
        float target = targetAcceleration > 0 ? FULL_AHEAD : FULL_ASTERN;
        return original.call(acceleration, target, THROTTLE_STEP);
    }

    /* Keys 0, 1 and 2 (up, down, lights) are read from the mod's own bindings. */
    @WrapOperation(method = "m_8119_",
            at = @At(value = "INVOKE", target = "Lcom/github/alexmodguy/"
                               + "alexscaves/server/CommonProxy;isKeyDown(I)Z", remap = false),
            remap = false)
    private boolean aacore$lightsKey(CommonProxy proxy,
                                     int submarineKey,
                                     Operation<Boolean> original) {
        // Keys 0, 1 and 2 map to SubmarineKeys suppliers; any other key leaves mapped null and
        // falls through to the stock proxy call.
        BooleanSupplier mapped = switch (submarineKey) {
            case 0 -> SubmarineKeys.up;
            case 1 -> SubmarineKeys.down;
            case 2 -> SubmarineKeys.lights;
            default -> null;
        };
        /* these keys count as released while the submarine is not working */
        if (submarineKey <= 2
                && !SubmarineTuning.working((Entity) (Object) this)) {
            return false;
        }
        return mapped != null ? mapped.getAsBoolean()
                : original.call(proxy, submarineKey);
    }

    /** Key packets for keys 0 to 2 are ignored while the submarine is not working. */
    @Inject(method = "onKeyPacket", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$keysOnlyInWater(Entity keyPresser, int submarineKey,
                                        CallbackInfo ci) {
        // Same bound as the key read, so packets and local reads agree on which keys are blocked.
        if (submarineKey <= 2
                && !SubmarineTuning.working((Entity) (Object) this)) {
            ci.cancel();
        }
    }

    /** Clears any throttle while the submarine is not working. */
    @Inject(method = "m_8119_", at = @At("HEAD"), remap = false)
    private void aacore$noThrustOutOfWater(CallbackInfo ci) {
        float acceleration = getAcceleration();
        // Clearing at the head means the stock tick never sees a nonzero throttle while the
        // submarine is not working.
        if (acceleration != 0.0F && !SubmarineTuning.working((Entity) (Object) this)) {
            setAcceleration(0.0F);
        }
    }

    /**
     * Also the clamp range in quickStop, and equal to MixinSubmarineClientControl's MOST_AHEAD and
     * MOST_ASTERN.
     */
    private static final float FULL_AHEAD = 0.65f;
    private static final float FULL_ASTERN = -0.25f;
    private static final float THROTTLE_STEP = 0.08f;
    /**
     * Drain per tick with no forward input: 0.65 reaches zero in 11 ticks, and -0.25 in 5.
     */
    private static final float COAST_DRAIN = 0.06f;

    /* Only unpiloted submarines move here, at the tuned speed scale. */
    @WrapOperation(method = "m_8119_", remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lcom/github/alexmodguy/alexscaves/server/"
                                     + "entity/item/SubmarineEntity;m_6478_"
                                     + "(Lnet/minecraft/world/entity/MoverType;"
                                     + "Lnet/minecraft/world/phys/Vec3;)V"))
    private void aacore$slower(SubmarineEntity submarine,
                               MoverType type,
                               Vec3 movement,
                               Operation<Void> original) {
        // A piloted submarine skips the stock move entirely; MixinSubmarineClientControl moves it
        // on the controlling client instead.
        if (submarine.m_6688_() == null) {
            original.call(
                    submarine, type,
                    movement.m_82490_(SubmarineTuning
                            .speedScale((Entity) (Object) this)));
        }
    }

    /**
     * Clamps the throttle to its range and, when the pilot is not pressing
     * forward or back, drains it toward zero.
     */
    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void aacore$quickStop(CallbackInfo ci) {
        Entity self = (Entity) (Object) this;
        // Runs on the server and on the controlling client, and skips other clients.
        if (self.m_9236_().f_46443_ && !self.m_6109_()) {
            return;
        }
        float acceleration = getAcceleration();
        // A zero throttle needs neither clamping nor draining.
        if (acceleration == 0.0F) {
            return;
        }
        /* only drain while no forward input is held */
        boolean held = self.m_146895_() instanceof Player pilot
                && pilot.f_20902_ != 0.0F;
        // Clamping happens even while input is held, so 0.7 becomes 0.65. Without input held, 0.3
        // then drains to 0.24.
        float throttle = Mth.m_14036_(acceleration,
                FULL_ASTERN, FULL_AHEAD);
        if (!held) {
            throttle = Mth.m_14121_(throttle, 0.0F, COAST_DRAIN);
        }
        // The throttle is written only when clamping or draining changed it, so a value already in
        // range with input held is left alone.
        if (throttle != acceleration) {
            this.setAcceleration(throttle);
        }
    }
}
