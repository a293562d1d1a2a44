/*
 * Stops Distant Horizons' chunk-save hook from running whenever DhIdle reports idle, by cancelling
 * it at its entry. Because the target is marked pseudo and the injection is optional, an absent
 * class or method is tolerated rather than failing.
 */
package com.lorrato.abyssalascentcore.mixins.compat.distanthorizons;

import com.lorrato.abyssalascentcore.compat.rendering.DhIdle;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Skips DH's chunk-save hook while DH is idle.
 */
@Pseudo
@Mixin(targets = "com.seibel.distanthorizons.common.commonMixins.MixinChunkMapCommon_forge", remap = false)
public abstract class MixinChunkHooksIdle {

    /**
     * The hook's own boolean callback is accepted but left untouched; cancelling returns before
     * any of the hook's body runs, and a non-idle state lets it run unchanged.
     */
    @Inject(method = "onChunkSave", at = @At("HEAD"), cancellable = true,
            remap = false, require = 0)
    private static void aacore$skipSaveWhileIdle(
            ServerLevel level,
            ChunkAccess chunk,
            CallbackInfoReturnable<Boolean> saved,
            CallbackInfo ci) {
        if (DhIdle.idle()) {
            ci.cancel();
        }
    }
}
