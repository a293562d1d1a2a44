/*
 * Short-circuits the shape cache's scheduleAndGet while XaeroQuitShapes reports the server
 * stopping, answering from XaeroQuitShapes.isShort instead of the cache's own path.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.lorrato.abyssalascentcore.client.helper.XaeroQuitShapes;

import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "xaero.map.cache.BlockStateShortShapeCache", remap = false)
public abstract class MixinShortShapeCacheQuit {

    @Inject(method = "scheduleAndGet", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void aacore$noWaitOnQuit(BlockState state, CallbackInfoReturnable<Boolean> cir) {
        // Outside shutdown nothing is set, so the original method runs unchanged; setting a return
        // value at HEAD skips its whole body.
        if (XaeroQuitShapes.serverStopping()) {
            cir.setReturnValue(XaeroQuitShapes.isShort(state));
        }
    }
}
