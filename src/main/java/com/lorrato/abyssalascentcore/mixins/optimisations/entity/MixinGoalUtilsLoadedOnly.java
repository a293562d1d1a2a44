/*
 * Short-circuits three GoalUtils position checks at their head so that a position in a chunk that
 * LoadedChunks.loaded reports as not loaded answers true without the original body running. When
 * the chunk is loaded, nothing is set and the vanilla method decides as before. The same answer,
 * true, is used for the malus, solid and not-stable checks, so an unloaded position counts as
 * penalised, solid and unstable at once.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.mixins.invokers.PathNavigationAccessor;
import com.lorrato.abyssalascentcore.util.LoadedChunks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.GoalUtils;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Movers consult {@link GoalUtils} for a position's path malus, whether it is solid
 * and whether it is stable, and each of those reads a block. Treat any position in
 * an unloaded chunk as impassable, so the block read never happens there. Inside
 * loaded chunks the evaluation is untouched.
 */
@Mixin(GoalUtils.class)
public abstract class MixinGoalUtilsLoadedOnly {

    @Inject(method = "hasMalus", at = @At("HEAD"), cancellable = true)
    private static void aacore$malusIfUnloaded(PathfinderMob mob, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        // The level comes from the mob through m_9236_(). A loaded position leaves cir untouched.
        if (!LoadedChunks.loaded(mob.m_9236_(), pos)) {
            // Setting a return value on a cancellable callback cancels the method, so the block
            // read in the original body is skipped.
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isSolid", at = @At("HEAD"), cancellable = true)
    private static void aacore$solidIfUnloaded(PathfinderMob mob, BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        if (!LoadedChunks.loaded(mob.m_9236_(), pos)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isNotStable", at = @At("HEAD"), cancellable = true)
    private static void aacore$unstableIfUnloaded(PathNavigation navigation, BlockPos pos,
                                                  CallbackInfoReturnable<Boolean> cir) {
        // isNotStable receives a navigation rather than a mob, so the level is read through
        // PathNavigationAccessor.aacore$level().
        if (!LoadedChunks.loaded(((PathNavigationAccessor) navigation).aacore$level(), pos)) {
            cir.setReturnValue(true);
        }
    }
}
