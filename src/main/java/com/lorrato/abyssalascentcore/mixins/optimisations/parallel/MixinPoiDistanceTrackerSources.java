/*
 * When a PoiManager distance tracker is constructed, the owning PoiManager is given two readers
 * over the tracker's Long2ByteMap. One reports whether the map is empty. The other returns the
 * byte stored for a packed section key, widened to int. Both lambdas read the field through this
 * tracker on every call, so they see the map's current contents rather than a copy.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.PoiVillageHolder;

import it.unimi.dsi.fastutil.longs.Long2ByteMap;

import net.minecraft.world.entity.ai.village.poi.PoiManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the POI distance tracker's section-level map to its PoiManager, so workers can answer village queries by reading that map.
 */
@Pseudo
@Mixin(targets = "net.minecraft.world.entity.ai.village.poi.PoiManager$DistanceTracker")
public abstract class MixinPoiDistanceTrackerSources
{
    @Shadow(remap = false) private Long2ByteMap f_27200_;

    /**
     * With require = 0, a missing constructor target leaves the holder without readers, and a
     * manager that is not a PoiVillageHolder gets none either.
     */
    @Inject(method = "<init>(Lnet/minecraft/world/entity/ai/village/poi/PoiManager;)V", at = @At("TAIL"), require = 0)
    private void aacore$giveSources(PoiManager manager, CallbackInfo ci)
    {
        if (manager instanceof PoiVillageHolder holder) {
            holder.aacore$setNoSource(() -> f_27200_.isEmpty());
            holder.aacore$setLevelReader(section -> f_27200_.get(section));
        }
    }
}
