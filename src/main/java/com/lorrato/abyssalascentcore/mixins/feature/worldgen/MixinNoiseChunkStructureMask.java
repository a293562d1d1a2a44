/*
 * Adds a zone list field to NoiseChunk and implements StructureMask.Holder with a plain getter and
 * setter for it.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;

import java.util.List;

import net.minecraft.world.level.levelgen.NoiseChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Stores the structure mask zones on the noise chunk.
@Mixin(NoiseChunk.class)
public abstract class MixinNoiseChunkStructureMask implements StructureMask.Holder {

    /**
     * The field starts as an empty immutable list, so a noise chunk that is never given zones
     * reports none rather than null. The setter stores the given list as it is.
     */
    @Unique private List<StructureMask.Zone> aacore$maskZones = List.of();

    @Override
    public List<StructureMask.Zone> aacore$maskZones() {
        return this.aacore$maskZones;
    }

    @Override
    public void aacore$setMaskZones(List<StructureMask.Zone> zones) {
        this.aacore$maskZones = zones;
    }
}
