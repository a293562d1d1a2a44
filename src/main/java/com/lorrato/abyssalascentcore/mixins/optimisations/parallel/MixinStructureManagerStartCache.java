/*
 * For StructureManagers whose level is a ServerLevel, replaces fillStartsForStructure with
 * StructureStartCache.fill. That call receives the level, a per-manager cache, the structure, the
 * reference set and the consumer. Managers over any other LevelAccessor keep the original
 * behaviour. The cache is created with the manager and reused by every later call on it.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.google.common.cache.Cache;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureManager.class)
public abstract class MixinStructureManagerStartCache {

    @Shadow @Final private LevelAccessor f_220460_;
    /**
     * One cache per StructureManager instance, built by StructureStartCache.create when the
     * manager is constructed. Keys are Long, and each value maps a Structure to its
     * StructureStart.
     */
    @Unique private final Cache<Long, Map<Structure, StructureStart>> aacore$starts = com.lorrato.abyssalascentcore.compat.performance.StructureStartCache.create();

    @Inject(method = "fillStartsForStructure", at = @At("HEAD"), cancellable = true)
    private void aacore$cachedStarts(Structure structure, LongSet references, Consumer<StructureStart> consumer, CallbackInfo ci) {
        // Cancelling after fill means the original lookup never runs for a ServerLevel. The
        // consumer receives only what fill passes to it.
        if (this.f_220460_ instanceof ServerLevel) { com.lorrato.abyssalascentcore.compat.performance.StructureStartCache.fill(this.f_220460_, this.aacore$starts, structure, references, consumer); ci.cancel(); }
    }
}
