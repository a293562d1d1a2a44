/*
 * Reads the ChunkAccess that a SurfaceRules.Context is working on, through a cast to this
 * interface.
 */
package com.lorrato.abyssalascentcore.mixins.invokers;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(SurfaceRules.Context.class)
public interface SurfaceContextAccessor {
    @Accessor("chunk")
    ChunkAccess aacore$chunk();
}
