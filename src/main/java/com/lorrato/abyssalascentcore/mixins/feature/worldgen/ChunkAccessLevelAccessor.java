/*
 * Gives other code a getter for the ChunkAccess field levelHeightAccessor, which Mixin implements
 * when a ChunkAccess is cast to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

// Exposes the LevelHeightAccessor that ChunkAccess keeps to itself.
@Mixin(ChunkAccess.class)
public interface ChunkAccessLevelAccessor {
    @Accessor("levelHeightAccessor")
    LevelHeightAccessor aacore$getLevelHeightAccessor();
}
