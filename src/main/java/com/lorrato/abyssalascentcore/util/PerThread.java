/*
 * Gives each thread its own value. It first checks two array slots chosen from the thread id, and
 * only then the ThreadLocal, which always holds the thread's value.
 */
package com.lorrato.abyssalascentcore.util;

import java.util.function.Supplier;

/**
 * A per-thread value read from a small fixed array of slots indexed by thread id, with a
 * {@code ThreadLocal} behind it on a miss. A thread that misses takes its own slot if that
 * is free or held by a dead thread, and otherwise the partner slot.
 */
public final class PerThread<T> {

    private static final int SLOTS = 64;

    private final ThreadLocal<T> values;
    private final Entry<T>[] slots = new Entry[SLOTS];

    public PerThread(final Supplier<? extends T> initial) {
        this.values = ThreadLocal.withInitial(initial);
    }

    public T get() {
        final Thread thread = Thread.currentThread();
        // SLOTS must be a power of two for this mask: thread id 70 maps to slot 6, and flipping
        // bit 32 gives partner slot 38.
        final int slot = (int)(thread.getId() & (SLOTS - 1));
        final Entry<T> entry = this.slots[slot];
        if (entry != null && entry.thread() == thread) return entry.value();
        final int partner = slot ^ (SLOTS / 2);
        final Entry<T> other = this.slots[partner];
        if (other != null && other.thread() == thread) return other.value();
        final T value = this.values.get();
        final boolean ownFree = entry == null || !entry.thread().isAlive();
        // When the own slot belongs to a live thread, the partner slot is overwritten whoever
        // holds it. A thread evicted this way simply reads its ThreadLocal value next time.
        this.slots[ownFree ? slot : partner] = new Entry<>(thread, value);
        return value;
    }

    private record Entry<T>(Thread thread, T value) {}

}
