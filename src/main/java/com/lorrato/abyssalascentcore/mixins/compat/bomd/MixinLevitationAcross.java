/*
 * Replaces the levitation block entity's static per-player flight tick with
 * LevitationAcross.tickFlight. The target's own radius is handed over so the replacement covers
 * the same range.
 */
package com.lorrato.abyssalascentcore.mixins.compat.bomd;

import com.lorrato.abyssalascentcore.compat.immersive_portals.LevitationAcross;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cerbon.bosses_of_mass_destruction.block.custom.LevitationBlockEntity", remap = false)
public abstract class MixinLevitationAcross {

    @Shadow(remap = false) @Final
    private static double tableOfElevationRadius;

    /** Replaces the flight tick with one that works across the stack. */
    @Inject(method = "tickFlight", at = @At("HEAD"), cancellable = true, remap = false)
    private static void aacore$acrossTheStack(ServerPlayer player, CallbackInfo ci) {
        LevitationAcross.tickFlight(player, tableOfElevationRadius);
        // The hook runs at the head and always cancels, so the original flight body never runs for
        // any player.
        ci.cancel();
    }
}
