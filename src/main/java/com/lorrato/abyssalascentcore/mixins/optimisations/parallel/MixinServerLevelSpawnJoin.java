/*
 * Runs ParallelSpawning.join with the level's m_7654_() result at the end of every
 * ServerLevel.tick.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class MixinServerLevelSpawnJoin {

    /**
     * At RETURN, join runs after each normal exit of tick, but not when tick throws.
     */
    @Inject(method = "tick", at = @At("RETURN"))
    private void aacore$joinSpawning(BooleanSupplier haveTime, CallbackInfo ci) {
        com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelSpawning.join(((ServerLevel) (Object) this).m_7654_());
    }
}
