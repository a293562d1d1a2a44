/*
 * Replaces base height lookups for ocean floor type heightmaps when AbyssalSea.isGenerator accepts
 * the generator. It samples the noise column at x, z and scans downward from y 218. It returns one
 * above the first block the heightmap predicate accepts, or the minimum build height when none
 * matches.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// In the abyssal sea dimension the ocean floor base height is searched for
// under the ceiling rather than from the top of the world.
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class MixinNoiseGeneratorAbyssalSeaFloor {

    @Inject(method = "getBaseHeight", at = @At("HEAD"), cancellable = true)
    private void aacore$floorUnderCeiling(int x, int z, Heightmap.Types type,
                                           LevelHeightAccessor level, RandomState random,
                                           CallbackInfoReturnable<Integer> cir) {
        // Types are compared by predicate, so any other heightmap type keeps the vanilla search.
        if (type.m_64299_() != Heightmap.Types.OCEAN_FLOOR.m_64299_()) {
            return;
        }
        NoiseBasedChunkGenerator self = (NoiseBasedChunkGenerator) (Object) this;
        if (!AbyssalSea.isGenerator(self)) {
            return;
        }
        NoiseColumn column = self.m_214184_(x, z, level, random);
        // Walk down from just under the ceiling to the first block the heightmap accepts.
        for (int y = AbyssalSea.FLOOR_TOP; y >= level.m_141937_(); y--) {
            if (type.m_64299_().test(column.m_183556_(y))) {
                // The base height is the first y above the accepted block. For example, a match at
                // y 40 returns 41.
                cir.setReturnValue(y + 1);
                return;
            }
        }
        // A column with no accepted block returns the bottom itself, not one above it.
        cir.setReturnValue(level.m_141937_());
    }
}
