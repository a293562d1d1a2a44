/*
 * Routes every sampleNoise2D and sampleNoise3D call in the two AC cave pieces through
 * CaveNoiseCache. Each wrapper looks the sample up first, and on a miss computes it and stores it.
 * require = 0 lets the mixin apply even when a target method holds no such call. Both wrappers
 * share one cache keyed by x, y, z and rate.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.performance.CaveNoiseCache;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/// Caches the 2D and 3D noise samples these AC cave pieces take; 2D samples are stored with
/// `Integer.MIN_VALUE` as their y.
@Pseudo
@Mixin(targets = {
        "com.github.alexmodguy.alexscaves.server.level.structure.piece.ForlornCanyonStructurePiece",
        "com.github.alexmodguy.alexscaves.server.level.structure.piece.OceanTrenchStructurePiece"
}, remap = false)
public abstract class MixinCaveNoiseColumns {

    @WrapOperation(
        method = "*",
        remap = false,
        require = 0,
        at = @At(
            value = "INVOKE",
            remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/misc/ACMath;sampleNoise2D(IIF)F"
        )
    )
    private float aacore$cached2D(int x, int z, float rate, Operation<Float> original) {
        // Using one fixed y for every 2D sample keeps those entries apart from 3D samples taken at
        // real heights.
        int vertical = Integer.MIN_VALUE;
        float value = CaveNoiseCache.find(x, vertical, z, rate);
        // NaN from find marks a miss, so the sample is computed and stored before it is returned.
        if (Float.isNaN(value)) {
            value = original.call(x, z, rate);
            CaveNoiseCache.store(x, vertical, z, rate, value);
        }
        return value;
    }

    @WrapOperation(
        method = "*",
        remap = false,
        require = 0,
        at = @At(
            value = "INVOKE",
            remap = false,
            target = "Lcom/github/alexmodguy/alexscaves/server/misc/ACMath;sampleNoise3D(IIIF)F"
        )
    )
    private float aacore$cached3D(int x, int y, int z, float rate, Operation<Float> original) {
        float value = CaveNoiseCache.find(x, y, z, rate);
        if (Float.isNaN(value)) {
            value = original.call(x, y, z, rate);
            CaveNoiseCache.store(x, y, z, rate, value);
        }
        return value;
    }
}
