/*
 * Overrides the answers of Level.isDay and Level.isNight at their start for levels that
 * ZoneDayCycle.followsClock accepts. Both answers come from ZoneDayCycle.isDay, so the two never
 * disagree. For other levels the callbacks do nothing and the vanilla code answers.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.pack.rules.ZoneDayCycle;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes day/night decisions through {@link ZoneDayCycle}, for
 * {@link Level#isDay} and {@link Level#isNight} alike.
 *
 * <p>Levels that do not follow the zone clock are untouched.
 */
@Mixin(Level.class)
public abstract class MixinLevelZoneDay {

    /**
     * Setting a return value on this cancellable callback ends isDay here; when followsClock is
     * false the vanilla body runs as usual.
     */
    @Inject(method = "isDay", at = @At("HEAD"), cancellable = true)
    private void aacore$zoneDay(CallbackInfoReturnable<Boolean> cir) {
        Level level = (Level) (Object) this;

        if (ZoneDayCycle.followsClock(level)) {
            cir.setReturnValue(ZoneDayCycle.isDay(level));
        }
    }

    /**
     * Night is the complement of the zone cycle's day.
     */
    @Inject(method = "isNight", at = @At("HEAD"), cancellable = true)
    private void aacore$zoneNight(CallbackInfoReturnable<Boolean> cir) {
        Level level = (Level) (Object) this;

        if (ZoneDayCycle.followsClock(level)) {
            // Uses the same isDay call rather than a separate night test, so exactly one of day
            // and night is true for a zone-clock level.
            cir.setReturnValue(ZoneDayCycle.isDay(level) == false);
        }
    }
}
