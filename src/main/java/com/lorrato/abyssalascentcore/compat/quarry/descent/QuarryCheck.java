/*
 * Lets a quarry be asked to check again immediately.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

/** Lets a quarry be told to check again right away instead of on its own schedule. */
public interface QuarryCheck {
    void aacore$checkNow();
}
