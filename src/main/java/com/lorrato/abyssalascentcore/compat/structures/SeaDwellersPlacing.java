/*
 * A per-thread flag that callers set around Sea's Dwellers structure placement and read with
 * now(); it starts false on every thread and keeps the last value set until reset.
 */
package com.lorrato.abyssalascentcore.compat.structures;

/**
 * Whether Sea's Dwellers' structure is placing right now, tracked per thread.
 */
public final class SeaDwellersPlacing {

    private static final ThreadLocal<Boolean> PLACING = ThreadLocal.withInitial(() -> false);

    private SeaDwellersPlacing() {
    }

    public static void set(boolean placing) {
        PLACING.set(placing);
    }

    /** Whether Sea's Dwellers' structure is placing on this thread. */
    public static boolean now() {
        return PLACING.get();
    }
}
