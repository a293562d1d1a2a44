/*
 * Checks the shared map: writes show in later reads, reads hand out snapshots that a later write
 * does not change, and the views cannot be written through.
 */
package com.lorrato.abyssalascentcore.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class SnapshotHashMapTest {

    @Test
    void readsSeeWritesAsSnapshots() {
        HashMap<String, Integer> map = new SnapshotHashMap<>();
        map.put("a", 1);
        map.computeIfAbsent("b", k -> 2);
        map.putAll(Map.of("c", 3));
        Set<String> before = map.keySet();
        map.remove("a");

        assertEquals(Set.of("a", "b", "c"), before);
        assertEquals(Set.of("b", "c"), map.keySet());
        assertEquals(2, map.get("b"));
        assertEquals(-1, map.getOrDefault("a", -1));
        assertThrows(UnsupportedOperationException.class, () -> map.keySet().remove("b"));
        map.clear();
        assertEquals(0, map.size());
    }

    @Test
    void mergedAndComputedValuesShowInReads() {
        HashMap<String, Integer> map = new SnapshotHashMap<>();
        map.put("a", 1);
        map.merge("a", 2, Integer::sum);
        map.compute("b", (k, v) -> 5);

        assertEquals(3, map.get("a"));
        assertEquals(5, map.get("b"));
    }
}
