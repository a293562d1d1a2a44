/*
 * Generates a getter for RenderChunkRegion's level field, so code holding a region can cast it to
 * this interface and read the Level behind it while chunks are being built.
 */
package com.lorrato.abyssalascentcore.mixins.client.depth;

import net.minecraft.client.renderer.chunk.RenderChunkRegion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes the {@link Level} a render chunk region was cut from, so liquid rendering can look
 * across the portal while building chunks.
 */
@Mixin(RenderChunkRegion.class)
public interface RenderChunkRegionLevelAccessor {

    @Accessor("level")
    Level aacore$level();
}
