/*
 * Implements PoiVillageHolder on PoiManager by storing the two functions the distance tracker
 * supplies and exposing them through null-checked accessors. sectionsToVillage is intercepted at
 * its head. On a worker with PerformanceConfig.parallelVillageRaidMobs enabled, the packed section
 * key goes to the stored reader, and a non-negative result is returned directly. Every other case
 * runs the manager's own computation.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;
import com.lorrato.abyssalascentcore.compat.performance.parallel.PoiVillageHolder;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.function.BooleanSupplier;
import java.util.function.LongToIntFunction;

import net.minecraft.core.SectionPos;
import net.minecraft.world.entity.ai.village.poi.PoiManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Holds the readers the distance tracker hands over. On a worker, with parallel village and raid mobs enabled, the village distance
 * of a section is read from the tracker's map instead of going through the manager; without a reader the normal path runs.
 */
@Mixin(PoiManager.class)
public abstract class MixinPoiManagerVillageHolder implements PoiVillageHolder
{
    /**
     * volatile makes a function written on one thread visible to workers that later read it
     * without a lock.
     */
    @Unique private volatile BooleanSupplier aacore$none;
    @Unique private volatile LongToIntFunction aacore$reader;

    @Override
    public void aacore$setNoSource(final BooleanSupplier none)
    {
        aacore$none = none;
    }

    @Override
    public boolean aacore$noVillageSource()
    {
        // Copying to a local reads the volatile field once, so the null check and the call use the
        // same value. While unset, the result is false.
        var none = aacore$none;
        return none != null && none.getAsBoolean();
    }

    @Override
    public void aacore$setLevelReader(final LongToIntFunction reader)
    {
        aacore$reader = reader;
    }

    @Override
    public int aacore$readVillageLevel(final long section)
    {
        var reader = aacore$reader;
        // -1 stands for no reader. For example, before the tracker hands one over, a query for any
        // section returns -1.
        return reader == null ? -1 : reader.applyAsInt(section);
    }

    @Inject(method = "sectionsToVillage", at = @At("HEAD"), cancellable = true)
    private void aacore$readOnWorker(final SectionPos pos, final CallbackInfoReturnable<Integer> cir)
    {
        if (ParallelDeferral.onWorker() && PerformanceConfig.parallelVillageRaidMobs()) {
            // the tracker's map is keyed by the packed section position
            var level = aacore$readVillageLevel(pos.m_123252_());
            // A negative value, either the -1 above or a negative byte from the map, falls through
            // to the original method.
            if (level >= 0) {
                cir.setReturnValue(level);
            }
        }
    }
}
