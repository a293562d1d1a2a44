/*
 * Eight SectionStorage methods are wrapped: four by runtime name and four optional ones. Each
 * passes its arguments to locked. On a worker, locked runs the original inside synchronized(this),
 * so every wrapped call on the same storage shares one monitor and workers take turns. Off a
 * worker, the original runs directly without taking the monitor.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.parallel;

import com.lorrato.abyssalascentcore.compat.performance.parallel.ParallelDeferral;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.BitSet;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.SectionStorage;

import org.spongepowered.asm.mixin.Mixin;

/**
 * SectionStorage is not safe for concurrent access, so on a worker each of these entry points runs under the storage's monitor.
 * Off-worker callers run their call untouched.
 */
@Mixin(value = SectionStorage.class, priority = 2000)
public abstract class MixinSectionStorageParallelLock<R>
{
    @WrapMethod(method = "m_63818_", remap = false)
    private Optional<R> aacore$get(final long key, final Operation<Optional<R>> original)
    {
        return locked(original, key);
    }

    @WrapMethod(method = "m_63823_", remap = false)
    private Optional<R> aacore$getOrLoad(final long key, final Operation<Optional<R>> original)
    {
        return locked(original, key);
    }

    @WrapMethod(method = "m_63827_", remap = false)
    private R aacore$getOrCreate(final long key, final Operation<R> original)
    {
        return locked(original, key);
    }

    @WrapMethod(method = "m_63814_", remap = false)
    private void aacore$readColumn(final ChunkPos pos, final Operation<Void> original)
    {
        locked(original, pos);
    }

    /**
     * require = 0 on this and the next three wrappers makes each one optional, so the mixin still
     * applies where a target method is absent.
     */
    @WrapMethod(method = "getInChunkColumn", remap = false, require = 0)
    private Iterable<R> aacore$inColumn(final int x, final int z, final Operation<Iterable<R>> original)
    {
        return locked(original, x, z);
    }

    @WrapMethod(method = "getWithinChunkColumn", remap = false, require = 0)
    private Stream<R> aacore$withinColumn(final int x, final int z, final Operation<Stream<R>> original)
    {
        return locked(original, x, z);
    }

    @WrapMethod(method = "getNonEmptyPOISections", remap = false, require = 0)
    private BitSet aacore$nonEmpty(final int x, final int z, final Operation<BitSet> original)
    {
        return locked(original, x, z);
    }

    @WrapMethod(method = "getNonEmptySections", remap = false, require = 0)
    private BitSet aacore$nonEmptySections(final long key, final boolean flag, final Operation<BitSet> original)
    {
        return locked(original, key, flag);
    }

    /**
     * Arguments arrive as a varargs Object array, with primitives such as the long key and the int
     * coordinates boxed, and are handed to the Operation in the same order. For example,
     * aacore$inColumn(3, 7) calls original.call with the array {3, 7}.
     */
    private <T> T locked(final Operation<T> original, final Object... arguments)
    {
        // Off a worker the monitor is never taken, so these calls do not wait on workers holding
        // it.
        if (!ParallelDeferral.onWorker()) {
            return original.call(arguments);
        }
        // The monitor is the storage instance, so it excludes only other wrapped calls on this
        // same SectionStorage. Different storages proceed in parallel.
        synchronized (this) {
            return original.call(arguments);
        }
    }
}
