/*
 * Holds three BooleanSuppliers that other code binds and reads. They are null until bound, so a
 * reader must check for null, and volatile makes a binding visible across threads.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import java.util.function.BooleanSupplier;

/**
 * Key states for the submarine controls. The suppliers are bound at runtime, so code here never
 * references client-only classes.
 */
public final class SubmarineKeys {
    public static volatile BooleanSupplier lights;
    public static volatile BooleanSupplier up;
    public static volatile BooleanSupplier down;

    private SubmarineKeys() {
    }
}
