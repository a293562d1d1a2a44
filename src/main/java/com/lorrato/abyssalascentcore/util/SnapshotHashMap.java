/*
 * A HashMap that several threads can share. Every change is made under the map's lock and then
 * published as a new immutable snapshot; every read goes to the latest snapshot, so a reader never
 * sees a map halfway through a change and never blocks. Meant for maps that are filled once and
 * then mostly read.
 */
package com.lorrato.abyssalascentcore.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A copy-on-write {@link HashMap}: writes are locked, reads are lock-free snapshots.
 */
public class SnapshotHashMap<K, V> extends HashMap<K, V> {

    /**
     * Volatile so that a reader on any thread sees the newest snapshot as soon as publish assigns
     * it, without taking the lock. It starts as an empty map, so reads made before the first write
     * find nothing.
     */
    private transient volatile Map<K, V> snapshot = Map.of();

    public SnapshotHashMap() {
        super();
    }

    /**
     * Runs at the end of every write, while the lock is still held. Each call copies every entry,
     * so one write on a map of 1,000 entries copies 1,000 entries. A reader already holding the
     * previous snapshot keeps seeing it unchanged.
     */
    private void publish() {
        snapshot = Collections.unmodifiableMap(asWritten());
    }

    /** The map as the writers hold it (the HashMap itself). */
    private Map<K, V> asWritten() {
        // Reads super.entrySet(), the HashMap's own entries. The overridden entrySet would return
        // the old snapshot, which does not yet hold the write being published.
        HashMap<K, V> copy = new HashMap<>();
        for (Map.Entry<K, V> entry : super.entrySet()) copy.put(entry.getKey(), entry.getValue());
        return copy;
    }

    /**
     * Every read goes to the snapshot, never to the HashMap itself. A thread that has just written
     * sees its own change, because publish runs before the write returns.
     */
    @Override public V get(Object key) { return snapshot.get(key); }
    @Override public V getOrDefault(Object key, V fallback) { return snapshot.getOrDefault(key, fallback); }
    @Override public boolean containsKey(Object key) { return snapshot.containsKey(key); }
    @Override public boolean containsValue(Object value) { return snapshot.containsValue(value); }
    @Override public int size() { return snapshot.size(); }
    @Override public boolean isEmpty() { return snapshot.isEmpty(); }
    /**
     * These views come from an unmodifiable map, so removing through them throws
     * UnsupportedOperationException instead of changing the map.
     */
    @Override public Set<K> keySet() { return snapshot.keySet(); }
    @Override public Collection<V> values() { return snapshot.values(); }
    @Override public Set<Map.Entry<K, V>> entrySet() { return snapshot.entrySet(); }
    @Override public void forEach(BiConsumer<? super K, ? super V> action) { snapshot.forEach(action); }

    /**
     * Each write is synchronized on this map, so two writers cannot interleave their changes to
     * the HashMap with their publishes. A call that changes nothing, such as removing an absent
     * key, still publishes a fresh copy.
     */
    @Override public synchronized V put(K key, V value) {
        V old = super.put(key, value);
        publish();
        return old;
    }

    @Override public synchronized void putAll(Map<? extends K, ? extends V> map) {
        super.putAll(map);
        publish();
    }

    @Override public synchronized V putIfAbsent(K key, V value) {
        V old = super.putIfAbsent(key, value);
        publish();
        return old;
    }

    @Override public synchronized V remove(Object key) {
        V old = super.remove(key);
        publish();
        return old;
    }

    @Override public synchronized boolean remove(Object key, Object value) {
        boolean removed = super.remove(key, value);
        publish();
        return removed;
    }

    /**
     * The mapping function runs under the lock. Other writers wait until it returns, while readers
     * keep using the old snapshot.
     */
    @Override public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mapping) {
        V value = super.computeIfAbsent(key, mapping);
        publish();
        return value;
    }

    @Override public synchronized V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remapping) {
        V value = super.computeIfPresent(key, remapping);
        publish();
        return value;
    }

    @Override public synchronized V compute(K key, BiFunction<? super K, ? super V, ? extends V> remapping) {
        V value = super.compute(key, remapping);
        publish();
        return value;
    }

    @Override public synchronized V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remapping) {
        V result = super.merge(key, value, remapping);
        publish();
        return result;
    }

    @Override public synchronized V replace(K key, V value) {
        V old = super.replace(key, value);
        publish();
        return old;
    }

    @Override public synchronized boolean replace(K key, V oldValue, V newValue) {
        boolean replaced = super.replace(key, oldValue, newValue);
        publish();
        return replaced;
    }

    @Override public synchronized void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
        super.replaceAll(function);
        publish();
    }

    /**
     * Publishes an empty snapshot, so later reads see no entries.
     */
    @Override public synchronized void clear() {
        super.clear();
        publish();
    }
}
