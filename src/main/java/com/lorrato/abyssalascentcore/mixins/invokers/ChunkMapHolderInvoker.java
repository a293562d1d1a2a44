/*
 * Calls ChunkMap's getVisibleChunkIfPresent with a chunk position packed into a long. The result
 * may be null when no holder is visible there.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ChunkMap.class)
public interface ChunkMapHolderInvoker {
    @Invoker("getVisibleChunkIfPresent")
    @Nullable
    ChunkHolder aacore$holder(long pos);
}
