// Stand-in for Minecraft's ClassInstanceMultiMap: a collection that can be queried for all elements of a subtype.
package net.minecraft.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ClassInstanceMultiMap<T> extends AbstractCollection<T> {
    private final Class<T> baseClass;
    private final List<T> all = new ArrayList<>();

    public ClassInstanceMultiMap(Class<T> baseClass) { this.baseClass = baseClass; }

    @Override public boolean add(T value) { return all.add(value); }
    @Override public boolean remove(Object value) { return all.remove(value); }

    @SuppressWarnings("unchecked")
    public <S> Collection<S> find(Class<S> type) {
        if (!baseClass.isAssignableFrom(type)) throw new IllegalArgumentException("Don't know how to search for " + type);
        // Returns a new scanned list; Minecraft returns a read-only view of a cached per-class
        // list.
        List<S> out = new ArrayList<>();
        for (T t : all) if (type.isInstance(t)) out.add((S) t);
        return out;
    }

    @Override public Iterator<T> iterator() { return List.copyOf(all).iterator(); }
    @Override public int size() { return all.size(); }
}
