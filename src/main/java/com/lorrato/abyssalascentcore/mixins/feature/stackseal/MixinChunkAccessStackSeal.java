/*
 * Adds an int array field to every ChunkAccess and exposes it through StackSeal.SealedChunk, so
 * StackSeal code can read and replace a chunk's keys by casting the chunk to that interface.
 */
package com.lorrato.abyssalascentcore.mixins.feature.stackseal;

import com.lorrato.abyssalascentcore.depth.stack.StackSeal;

import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every chunk a place to hold its {@link StackSeal} keys.
 */
@Mixin(ChunkAccess.class)
public abstract class MixinChunkAccessStackSeal implements StackSeal.SealedChunk
{
    /** Empty until keys are set. */
    @Unique private int[] aacore$sealedKeys = new int[0];

    @Override
    public int[] aacore$sealed()
    {
        return this.aacore$sealedKeys;
    }

    @Override
    public void aacore$setSealed(int[] sealed)
    {
        // Stores the given array itself without copying, so later changes to it show through
        // aacore$sealed().
        this.aacore$sealedKeys = sealed;
    }
}
