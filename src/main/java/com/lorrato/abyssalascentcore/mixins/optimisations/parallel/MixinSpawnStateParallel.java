/*
 * Wraps three NaturalSpawner.SpawnState methods, m_47127_, m_47131_ and m_186548_. Calls made on
 * ParallelDeferral worker threads synchronize on the SpawnState instance, while calls from other
 * threads run without a lock. All three wrappers use the same monitor, so worker calls into any of
 * them on one instance never overlap. remap = false means the method names are matched exactly as
 * written.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(NaturalSpawner.SpawnState.class)
public abstract class MixinSpawnStateParallel {

    @WrapMethod(method = "m_47127_", remap = false)
    private boolean aacore$canSpawn(EntityType<?> type, BlockPos pos, ChunkAccess chunk, Operation<Boolean> original) {
        if (!com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) {
            return original.call(type, pos, chunk);
        }

        // The monitor is the wrapped SpawnState itself, so separate SpawnState instances do not
        // block one another.
        synchronized (this) {
            return original.call(type, pos, chunk);
        }
    }

    @WrapMethod(method = "m_47131_", remap = false)
    private void aacore$afterSpawn(Mob mob, ChunkAccess chunk, Operation<Void> original) {
        if (!com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) {
            original.call(mob, chunk);
        } else {
            // Same monitor as the other two wrappers, so this call waits for any worker call of
            // m_47127_ or m_186548_ on this instance.
            synchronized (this) {
                original.call(mob, chunk);
            }
        }
    }

    @WrapMethod(method = "m_186548_", remap = false)
    private boolean aacore$canSpawnForCategory(MobCategory category, ChunkPos pos, Operation<Boolean> original) {
        if (!com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral.onWorker()) {
            return original.call(category, pos);
        }

        synchronized (this) {
            return original.call(category, pos);
        }
    }
}
