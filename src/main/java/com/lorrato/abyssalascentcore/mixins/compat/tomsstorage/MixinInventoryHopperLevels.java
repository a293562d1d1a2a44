/*
 * Postpones the target block entity's updateServer whenever LevelParallel.own() returns a non-null
 * value: the call is cancelled and queued with LevelDeferral.later. When the queued task later
 * calls updateServer, that call passes through this same injector, so the original body only runs
 * once own() returns null.
 */
package com.lorrato.abyssalascentcore.mixins.compat.tomsstorage;

import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.levels.LevelParallel;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Defers the inventory hopper's update while levels are ticked in parallel. */
@Pseudo
@Mixin(targets = "com.tom.storagemod.tile.AbstractInventoryHopperBlockEntity", remap = false)
public abstract class MixinInventoryHopperLevels {

    @Shadow
    public abstract void updateServer();

    @Inject(method = "updateServer", at = @At("HEAD"), cancellable = true, remap = false,
            require = 0)
    private void aacore$afterTheLevels(CallbackInfo ci) {
        // When own() is null, nothing is queued and the original method runs immediately.
        if (LevelParallel.own() == null) return;
        ci.cancel();
        // At runtime this object is the target block entity, and the double cast through Object is
        // needed because the compiler only knows the mixin type.
        BlockEntity self = (BlockEntity) (Object) this;
        LevelDeferral.later(() -> {
            Level level = self.m_58904_();
            // The block entity may have changed by the time the task runs. The task therefore
            // returns if m_58901_ is true, if there is no Level, or if m_46749_ rejects the
            // position, and that skipped update is never retried.
            if (self.m_58901_() || level == null || !level.m_46749_(self.m_58899_())) return;
            updateServer();
        });
    }
}
