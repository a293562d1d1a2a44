/*
 * Keeps ocean floor type heightmaps of abyssal sea chunks from rising above y 218. Incremental
 * updates for higher blocks are refused at their head. Priming runs after vanilla finishes and
 * overwrites every column of each such map with heights from SeaFloorScan. Where the world-gen
 * ocean floor map exists, its values at or below 219 seed the scan for the other map.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.sea.AbyssalSea;
import com.lorrato.abyssalascentcore.worldgen.sea.SeaFloorScan;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Keeps the ocean floor heightmaps of abyssal sea chunks under the ceiling.
@Mixin(Heightmap.class)
public abstract class MixinHeightmapAbyssalSea {

    /**
     * These are the shadowed chunk and block predicate of this heightmap instance. The predicate
     * is what the checks below use to recognise the heightmap's type.
     */
    @Shadow @Final private ChunkAccess f_64234_;
    @Shadow @Final private Predicate<BlockState> f_64233_;

    /**
     * This shadowed per-column setter takes x, z and a height, and priming calls it for all 256
     * columns.
     */
    @Shadow
    protected abstract void m_64245_(int x, int z, int height);

    // Blocks above the ceiling never raise an ocean floor heightmap.
    @Inject(method = "update", at = @At("HEAD"), cancellable = true)
    private void aacore$underCeiling(int x, int y, int z, BlockState state,
                                      CallbackInfoReturnable<Boolean> cir) {
        // Types are matched by predicate identity, so every type sharing the ocean floor predicate
        // object is treated alike. Returning false reports the map as unchanged.
        if (y > AbyssalSea.FLOOR_TOP && this.f_64233_ == Heightmap.Types.OCEAN_FLOOR.m_64299_()
                && AbyssalSea.isChunk(this.f_64234_)) {
            cir.setReturnValue(false);
        }
    }

    @Unique
    private static boolean type(Set<Heightmap.Types> set, Heightmap.Types type) {
        return set.contains(type);
    }

    // Re-primes the ocean floor heightmaps from a scan under the ceiling,
    // seeded from the world-gen ocean floor heightmap where one exists.
    @Inject(method = "primeHeightmaps", at = @At("TAIL"))
    private static void aacore$primeUnderCeiling(ChunkAccess chunk,
                                                  Set<Heightmap.Types> unprepared,
                                                  CallbackInfo ci) {
        if (!AbyssalSea.isChunk(chunk)) {
            return;
        }
        // The world-gen map is used as a seed only when the ocean floor map itself is being primed
        // and the chunk already holds a world-gen map. Otherwise floor is null and every column
        // starts unknown.
        final Heightmap floor = type(unprepared, Heightmap.Types.OCEAN_FLOOR)
            && chunk.m_187658_(Heightmap.Types.OCEAN_FLOOR_WG)
                ? chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG)
                : null;
        for (Heightmap.Types type : unprepared) {
            if (type.m_64299_() != Heightmap.Types.OCEAN_FLOOR.m_64299_()) {
                continue;
            }
            MixinHeightmapAbyssalSea map =
                (MixinHeightmapAbyssalSea) (Object) chunk.m_6005_(type);
            int[] heights = SeaFloorScan.unknown();
            // The world-gen map is never seeded from itself, and with no floor map its columns
            // stay unknown.
            if (floor != null && type != Heightmap.Types.OCEAN_FLOOR_WG) {
                for (int i = 0; i < 256; i++) {
                    final int floorY = floor.m_64242_(i & 15, i >> 4);
                    // For example, i = 37 is x 5, z 2. A seed height of 219 is copied, while 220
                    // is left to the scan.
                    if (floorY <= 219) {
                        heights[i] = floorY;
                    }
                }
            }
            // The scan fills the heights array in place, using this type's predicate and any
            // seeded columns.
            SeaFloorScan.heights(chunk, type.m_64299_(), heights);
            for (int i = 0; i < 256; i++) {
                map.m_64245_(i & 15, i >> 4, heights[i]);
            }
        }
    }
}
