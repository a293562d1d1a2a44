/*
 * Holds the box of the part query running on the calling thread, so code further down that query
 * can read it through static calls.
 */
package com.lorrato.abyssalascentcore.compat.performance;

import net.minecraft.world.phys.AABB;

/**
 * Carries the box of the part query currently running on this thread.
 *
 * <p>Kept in a {@code ThreadLocal}, so each thread sees only its own box.</p>
 */
public final class PartQueryBox
{
    private static final ThreadLocal<AABB> CURRENT = new ThreadLocal<>();

    private PartQueryBox() {}

    public static void set(AABB box)
    {
        // Passing null removes the thread's entry instead of storing null, so current() then
        // returns null.
        if (box == null) CURRENT.remove();
        else CURRENT.set(box);
    }

    /** The box being queried, or {@code null} if none is set. */
    public static AABB current()
    {
        return CURRENT.get();
    }
}
