/*
 * Moves the submarine on the client that controls it and shapes how server data reaches that
 * client. The lerp handler is cancelled for that client so server positions stop overwriting it.
 * The tick then applies throttle drain, thrust and movement itself at its tail. Server heading
 * updates are spread over the remaining lerp steps, and yaw from the controller is gated by
 * SubmarineTuning and SquidLatch. Bubbles shift behind the hull when the throttle is negative, and
 * the controlling passenger is narrowed to a Player, which MixinSubmarineHandling also relies on.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.SquidLatch;
import com.lorrato.abyssalascentcore.compat.submarine.SubmarineTuning;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the piloting client move the submarine itself instead of following
 * server position updates, and eases heading changes from the server.
 */
@Pseudo
@Mixin(
        targets =
                "com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity",
        remap = false)
public abstract class MixinSubmarineClientControl extends Entity {

    /**
     * Remaining lerp steps, read as the divisor when easing heading changes.
     */
    @Shadow(remap = false)
    private int lSteps;

    /**
     * Exists only so the mixin can extend Entity; it adds no behaviour.
     */
    protected MixinSubmarineClientControl(
            EntityType<?> entityType, Level level) {
        super(entityType, level);
    }

    @Shadow(remap = false)
    public abstract float getAcceleration();

    @Shadow(remap = false)
    public abstract void setAcceleration(float value);

    @Inject(method = "m_6453_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$pilotIgnoresServer(double x, double y, double z, float yaw,
                                           float pitch, int lerpSteps, boolean teleport,
                                           CallbackInfo ci) {
        // The update is dropped only on the client side and only when m_6109_ is true; every other
        // case keeps the stock handling.
        if (m_9236_().f_46443_ && m_6109_()) ci.cancel();
    }

    /** divide each server heading change across the remaining lerp steps so it no longer snaps */
    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/entity/item/SubmarineEntity;"
                           + "m_146922_(F)V", ordinal = 0))
    private void aacore$easeHeading(SubmarineEntity instance, float yRot,
                                    Operation<Void> original) {
        // Wrapping the difference before dividing takes the short way round. From 10 toward 350
        // with 4 steps left, the wrapped difference is -20, so the heading becomes 5 rather than
        // rising by 85. Math.max keeps the divisor at least 1 when no steps remain.
        float current = m_146908_();
        original.call(instance, current
                + Mth.m_14177_(yRot - current) / Math.max(1, lSteps));
    }

    /** the heading passes through unwrapped */
    @WrapOperation(method = "m_8119_", remap = false, at = @At(
            value = "INVOKE", remap = false,
            target = "Lnet/minecraft/util/Mth;m_14177_(F)F", ordinal = 0))
    private float aacore$lastHeadingAsIs(float offset, Operation<Float> original) {
        // Returning the input unchanged makes the first m_14177_ call in the tick a pass-through,
        // so that value reaches its caller unwrapped.
        return offset;
    }

    /** While going astern, bubbles are moved back behind the submarine. */
    @WrapOperation(method = "m_8119_", remap = false, at = @At(value = "INVOKE", ordinal = 0,
            target = "Lnet/minecraft/world/level/Level;m_7106_("
                    + "Lnet/minecraft/core/particles/ParticleOptions;"
                    + "DDDDDD)V"))
    private void aacore$bubblesClearAstern(Level level, ParticleOptions particle, double x,
                                           double y, double z, double dx, double dy,
                                           double dz, Operation<Void> original) {
        // Only the first particle call in the tick is moved, and only while the throttle is below
        // zero.
        if (getAcceleration() < 0f) {
            // A point 2 blocks back along -z is turned by the negated pitch and then by the negated
            // yaw, so it lands behind the hull in whatever direction the submarine faces.
            Vec3 astern = new Vec3(0, 0, -ASTERN_BUBBLES_BACK)
                    .m_82496_((float) Math.toRadians(-m_146909_()))
                    .m_82524_((float) Math.toRadians(-m_146908_()));
            x += astern.f_82479_;
            y += astern.f_82480_;
            z += astern.f_82481_;
        }
        original.call(level, particle, x, y, z, dx, dy, dz);
    }

    @WrapOperation(method = "tickController", remap = false,
            at = @At(value = "INVOKE", remap = false, target = "Lcom/github/alexmodguy/alexscaves/"
                                        + "server/entity/item/SubmarineEntity;m_146922_(F)V"))
    private void aacore$pilotTurns(SubmarineEntity instance, float yaw,
                                   Operation<Void> original) {
        // Controller yaw applies only while the submarine is working and not latched. Even then it
        // applies only on the client or when no Player controls it, so on the server a piloted
        // submarine skips it.
        if (SubmarineTuning.working(this)
                && !SquidLatch.held(this)
                && (m_9236_().f_46443_ || m_6688_() == null)) {
            original.call(instance, yaw);
        }
    }

    @Override
    public @Nullable LivingEntity m_6688_() {
        // Only a Player counts as controlling; any other entity yields null, which both this class
        // and MixinSubmarineHandling treat as unpiloted.
        return m_146895_() instanceof Player player ? player : null;
    }

    @Inject(method = "m_8119_", at = @At("TAIL"), remap = false)
    private void aacore$pilotMoves(CallbackInfo ci) {
        // Runs only on the client side for the submarine that client controls, matching the lerp
        // skip above.
        if (!m_9236_().f_46443_ || !m_6109_()) {
            return;
        }
        /* while latched, the submarine stays still and the throttle is cleared */
        if (SquidLatch.held(this)) {
            m_20256_(Vec3.f_82478_);
            setAcceleration(0);
            return;
        }
        // The value read here drives both the drain and the thrust below, so the thrust uses the
        // throttle from before this tick's drain. Both drain branches test this same value, so at
        // most one fires.
        float acceleration = getAcceleration();
        if (acceleration < 0.0F) {
            setAcceleration(Math.min(0.0F, acceleration + DRAIN));
        }
        if (acceleration > 0.0F) {
            setAcceleration(Math.max(0.0F, acceleration - DRAIN));
        }
        if (Math.abs(acceleration) > 0.0F && SubmarineTuning.working(this)) {
            // The throttle is clamped to MOST_ASTERN..MOST_AHEAD before scaling: at 0.65 the push
            // is 0.13 forward, and at -0.4 it is -0.05. The push is then turned by pitch and yaw
            // in radians.
            Vec3 move = new Vec3(0, 0, Mth
                    .m_14036_(acceleration, MOST_ASTERN, MOST_AHEAD) * THRUST)
                    .m_82496_(-m_146909_() * (float) (Math.PI / 180f))
                    .m_82524_(-m_146908_()
                            * (float) (Math.PI / 180f));
            m_20256_(m_20184_().m_82549_(move));
        }
        if (m_20069_()) {
            // In water the move uses the velocity scaled by SubmarineTuning.speedScale, and then
            // 0.8 of the velocity is kept for the next tick.
            m_6478_(MoverType.SELF, m_20184_().m_82490_(SubmarineTuning.speedScale(this)));
            m_20256_(m_20184_().m_82490_(WATER_DRAG));
        } else {
            // Out of water, 0.5 is subtracted from y before moving at 0.9 of the speed scale. The
            // velocity then keeps only 0.1 of itself horizontally and 0.3 vertically.
            m_20256_(m_20184_().m_82520_(0.0D, -0.5D, 0.0D));
            m_6478_(MoverType.SELF,
                    m_20184_().m_82490_(0.9 * SubmarineTuning.speedScale(this)));
            m_20256_(m_20184_().m_82542_(0.1, 0.3, 0.1));
        }
    }

    @Unique
    private static final float THRUST = 0.2f;
    /**
     * Equal to MixinSubmarineHandling's FULL_AHEAD and FULL_ASTERN, so both mixins hold the
     * throttle to the same range.
     */
    @Unique
    private static final float MOST_AHEAD = 0.65f;
    @Unique
    private static final float MOST_ASTERN = -0.25f;
    /**
     * Takes 0.01 per tick here. MixinSubmarineHandling's quickStop also drains by 0.06 in the same
     * tick when no forward input is held.
     */
    @Unique
    private static final float DRAIN = 0.01f;
    @Unique
    private static final double WATER_DRAG = 0.8;
    @Unique
    private static final double ASTERN_BUBBLES_BACK = 2.0;
}
