// Stand-in for Minecraft's IdMapper: two-way numbering of values (block states here).
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IdMapper<T> implements Iterable<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> byId = new ArrayList<>();

    public synchronized void m_122667_(T value) {
        // A repeated value keeps its first id here; Minecraft's mapper would number it again.
        if (!ids.containsKey(value)) {
            ids.put(value, byId.size());
            byId.add(value);
        }
    }

    public synchronized int m_7447_(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public synchronized T m_7942_(int id) {
        return id >= 0 && id < byId.size() ? byId.get(id) : null;
    }

    public synchronized int m_122678_() {
        return byId.size();
    }

    @Override
    public synchronized Iterator<T> iterator() {
        return new ArrayList<>(byId).iterator();
    }
}
