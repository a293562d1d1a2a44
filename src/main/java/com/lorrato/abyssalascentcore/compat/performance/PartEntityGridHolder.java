/*
 * Gives access to the PartEntityGrid an implementing entity keeps.
 */
package com.lorrato.abyssalascentcore.compat.performance;

/** Access to an entity's {@link PartEntityGrid}. */
public interface PartEntityGridHolder
{
    PartEntityGrid aacore$partGrid();
}
