/*
 * Vetoes any configured feature placement whose origin GiantClamZone reports as covered, by
 * returning false before the feature runs. All other placements proceed unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.structures.GiantClamZone;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ConfiguredFeature.class)
public abstract class MixinConfiguredFeatureGiantClam {

    // Features are not placed where a giant clam zone covers the position.
    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void aacore$notOverTheClam(WorldGenLevel level, ChunkGenerator chunkGenerator,
                                        RandomSource random, BlockPos pos,
                                        CallbackInfoReturnable<Boolean> cir) {
        if (GiantClamZone.covers(level, pos)) {
            // False reports the placement as not done, and since this runs at the head, nothing of
            // the feature is written. Only the origin position is tested, not the feature's full
            // extent.
            cir.setReturnValue(false);
        }
    }
}
