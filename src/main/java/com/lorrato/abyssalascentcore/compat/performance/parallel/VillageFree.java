/*
 * Caches, for one level at a time, whether that level's m_8904_() holder reports no village
 * source; refresh fills the cache and free reads it.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;

public final class VillageFree {

    private static volatile ServerLevel level;
    private static volatile boolean free;

    private VillageFree() {
    }

    /**
     * The m_27098_ call runs before the flag is read, and its result is unused. Any holder that is
     * not a PoiVillageHolder leaves the flag false.
     */
    public static void refresh(ServerLevel serverLevel) {
        boolean nothing = false;
        if (serverLevel.m_8904_() instanceof PoiVillageHolder holder) {
            serverLevel.m_8904_().m_27098_(SectionPos.m_123173_(0, 0, 0));
            nothing = holder.aacore$noVillageSource();
        }
        free = nothing;
        level = serverLevel;
    }

    /** True only if the last refresh was for this level and found no village source. */
    public static boolean free(ServerLevel serverLevel) {
        return free && level == serverLevel;
    }

    /**
     * Afterwards free returns false for every level until the next refresh.
     */
    public static void clear() {
        level = null;
        free = false;
    }
}
