/*
 * Provides a single setter that assigns a new Thread to ServerChunkCache's mainThread field.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.server.level.ServerChunkCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Allows replacing the final {@code ServerChunkCache.mainThread}. */
@Mixin(ServerChunkCache.class)
public interface ServerChunkCacheThreadAccessor {
    @Mutable
    @Accessor("mainThread")
    void aacore$setMainThread(Thread thread);
}
