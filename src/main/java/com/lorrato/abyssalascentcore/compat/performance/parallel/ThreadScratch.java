/*
 * Declares a getter and setter pair that implementing classes expose for one stored value.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

/**
 * Holds an opaque per-object scratch value; core only stores and returns it.
 */
public interface ThreadScratch {

    Object aacore$scratch();

    void aacore$setScratch(Object value);
}
