/*
 * Tightens the loaded-chunk check that Immersive Portals' collision handler makes in
 * handleOtherSideMove. The original check on the centre position must pass first. On a server
 * level, a box built from the far-side box and move is turned into a chunk range, and every chunk
 * in it must be present in the chunk cache. Non-server levels keep the original answer.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import qouteall.imm_ptl.core.collision.PortalCollisionHandler;

@Mixin(value = PortalCollisionHandler.class, remap = false)
public abstract class MixinPortalCollisionLoadedChunks {

    /** A far-side sweep must span fewer chunk steps than this on each axis to count as loaded. */
    @Unique
    private static final int aacore$MAX_CHUNKS_ACROSS = 4;

    @WrapOperation(
            method = "handleOtherSideMove",
            remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;m_46805_(Lnet/minecraft/core/BlockPos;)Z",
                    remap = false)
    )
    private static boolean aacore$farSideLoaded(final Level level,
                                                final BlockPos centre,
                                                final Operation<Boolean> original,
                                                final @Local(ordinal = 1) Vec3 farSideMove,
                                                final @Local(ordinal = 1) AABB farSideBox) {
        // A false original answer is final; the extra chunk scan can only turn true into false.
        if (!original.<Boolean>call(level, centre)) {
            return false;
        }
        // Non-server levels have no ServerChunkCache to inspect, so the original true stands.
        if (!(level instanceof ServerLevel server)) {
            return true;
        }

        AABB reach = farSideBox.m_82369_(farSideMove).m_82400_(1);
        // >> 4 turns a floored block coordinate into a chunk coordinate, rounding toward negative
        // infinity: -1 >> 4 = -1, 15 >> 4 = 0, 31 >> 4 = 1.
        int minX = Mth.m_14107_(reach.f_82288_) >> 4;
        int maxX = Mth.m_14107_(reach.f_82291_) >> 4;
        int minZ = Mth.m_14107_(reach.f_82290_) >> 4;
        int maxZ = Mth.m_14107_(reach.f_82293_) >> 4;

        // Too wide a sweep is treated as not loaded rather than checked chunk by chunk.
        if (maxX - minX >= aacore$MAX_CHUNKS_ACROSS || maxZ - minZ >= aacore$MAX_CHUNKS_ACROSS) {
            // With the limit of 4, minX 0 and maxX 3 (four chunks) passes, while maxX 4 (five
            // chunks) returns false at once.
            return false;
        }

        ServerChunkCache chunks = server.m_7726_();
        // After the width check the scan covers at most 4 by 4 = 16 chunks, inclusive on both
        // ends.
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // One null lookup anywhere in the range rejects the far-side move.
                if (chunks.m_7131_(x, z) == null) {
                    return false;
                }
            }
        }
        // Every chunk in the range was found, so the original true answer stands.
        return true;
    }

}
