/*
 * Hands the chunk holder walk of ServerChunkCache.tickChunks to this cache's own
 * TickingChunkCache, with the level's game time and the chunk map's full walk as its fallback.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.TickingChunkCache;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ServerChunkCache.class)
public abstract class MixinServerChunkCacheTickingChunks {

    @Shadow
    @Final
    ServerLevel f_8329_;

    /** One cache per level's chunk source. */
    @Unique
    private final TickingChunkCache aacore$ticking = new TickingChunkCache();

    @WrapOperation(method = "tickChunks", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/server/level/ChunkMap;getChunks()Ljava/lang/Iterable;"))
    private Iterable<ChunkHolder> aacore$tickingHolders(ChunkMap map, Operation<Iterable<ChunkHolder>> original) {
        return this.aacore$ticking.holders(map, this.f_8329_.m_46467_(), () -> original.call(map));
    }
}
