/*
 * Brackets every ServerLevel.tickChunk for ChunkTickTiming: begin at its head, a mark where the
 * profiler leaves the thunder section and where it leaves the ice and snow section, and end at its
 * return, which charges the random-tick loop since the last mark. While timing is off, begin does
 * nothing, so the marks and end record nothing either.
 */
package com.lorrato.abyssalascentcore.mixins.feature.debug;

import com.lorrato.abyssalascentcore.debug.ChunkTickTiming;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Times {@code tickChunk} by section with {@link ChunkTickTiming}. */
@Mixin(ServerLevel.class)
public abstract class MixinServerLevelChunkTickTiming {

    @Inject(method = "tickChunk", at = @At("HEAD"))
    private void aacore$beginChunkTick(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        ChunkTickTiming.begin();
    }

    @Inject(method = "tickChunk", at = @At(value = "INVOKE_STRING",
            target = "Lnet/minecraft/util/profiling/ProfilerFiller;popPush(Ljava/lang/String;)V", args = "ldc=iceandsnow"))
    private void aacore$thunderDone(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        ChunkTickTiming.mark(ChunkTickTiming.THUNDER);
    }

    @Inject(method = "tickChunk", at = @At(value = "INVOKE_STRING",
            target = "Lnet/minecraft/util/profiling/ProfilerFiller;popPush(Ljava/lang/String;)V", args = "ldc=tickBlocks"))
    private void aacore$iceAndSnowDone(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        ChunkTickTiming.mark(ChunkTickTiming.ICE_AND_SNOW);
    }

    @Inject(method = "tickChunk", at = @At("RETURN"))
    private void aacore$endChunkTick(LevelChunk chunk, int randomTickSpeed, CallbackInfo ci) {
        // end marks RANDOM_TICKS itself, closing the last section.
        ChunkTickTiming.end();
    }
}
