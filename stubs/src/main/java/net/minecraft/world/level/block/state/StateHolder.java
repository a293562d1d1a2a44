// Stand-in for Minecraft's StateHolder: an owner (block or fluid) with a fixed set of property values.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }

    /** The owner's definition, which hands out the one shared state for each set of values. */
    protected abstract StateDefinition<O, S> definition();

    public Collection<Property<?>> m_61147_() { return values.keySet(); }

    /**
     * This returns the map given to the constructor as it is, while Minecraft's state holds an
     * immutable map.
     */
    public Map<Property<?>, Comparable<?>> m_61148_() { return values; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return (T) value;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>, V extends T> S m_61124_(Property<T> property, V value) {
        Comparable<?> now = values.get(property);
        if (now == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (now.equals(value)) return (S) this;
        if (!property.m_6908_().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        }
        // This builds a new map and asks the definition for the matching state, while Minecraft
        // reads a neighbour table filled in ahead of time.
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition().state(changed);
    }
}
