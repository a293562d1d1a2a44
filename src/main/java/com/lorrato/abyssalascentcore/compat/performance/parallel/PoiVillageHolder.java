/*
 * Pairs each setter with a query: a stored BooleanSupplier answers whether there is no village
 * source, and a LongToIntFunction gives the village level for a long position.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import java.util.function.BooleanSupplier;
import java.util.function.LongToIntFunction;

/** Village data held next to a POI section: whether it has no village source, and a reader for
 *  the village level at a position. */
public interface PoiVillageHolder {
    void aacore$setNoSource(BooleanSupplier noSource);
    boolean aacore$noVillageSource();
    void aacore$setLevelReader(LongToIntFunction levelReader);
    int aacore$readVillageLevel(long pos);
}
