/*
 * Stops the wall teleport from ending outside the stack. The target's computed end is read just as
 * it returns, then swapped for null when the landing height or the one above it fails
 * StackSpace.inside, so callers treat it as having no valid end.
 */
package com.lorrato.abyssalascentcore.mixins.compat.bomd;

import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.cerbon.bosses_of_mass_destruction.item.custom.WallTeleport", remap = false)
public abstract class MixinEarthdiveWallTeleport {

    @Shadow(remap = false) @Final
    private net.minecraft.server.level.ServerLevel level;

    /** The teleport can't end past a portal: if the landing spot or the block above it is outside the stack, take none. */
    @Inject(method = "getTeleportEnd", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$notPastPortals(CallbackInfoReturnable<BlockPos> cir) {
        BlockPos end = cir.getReturnValue();
        // A null end passes through untouched. Otherwise both heights must be inside: an end at
        // height 63 needs 63 and 64 inside, so one block of headroom is required.
        if (end != null && (!StackSpace.inside(level, end.m_123342_())
                || !StackSpace.inside(level, end.m_123342_() + 1))) {
            cir.setReturnValue(null);
        }
    }
}
