// Stand-in for Minecraft's StateDefinition: the properties of a block and its canonical states.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new HashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
    }

    /** The first state: each property at its first possible value. */
    public S m_61090_() {
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : properties) values.put(p, p.m_6908_().iterator().next());
        return state(values);
    }

    /** The one state holding exactly these values, made once and then shared. */
    public synchronized S state(Map<Property<?>, Comparable<?>> values) {
        // States are made here on first request, whereas Minecraft builds every combination when
        // the definition is created.
        S known = states.get(values);
        if (known != null) return known;
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        S made = factory.apply(owner, key);
        states.put(key, made);
        return made;
    }

    /** Every state: each combination of the properties' values. */
    public List<S> m_61056_() {
        List<Map<Property<?>, Comparable<?>>> all = List.of(Map.of());
        for (Property<?> p : properties) {
            List<Map<Property<?>, Comparable<?>>> more = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> values : all) for (Comparable<?> value : p.m_6908_()) {
                Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
                next.put(p, value);
                more.add(next);
            }
            all = more;
        }
        return all.stream().map(this::state).toList();
    }

    public Property<?> m_61081_(String name) {
        for (Property<?> p : properties) if (p.m_61708_().equals(name)) return p;
        return null;
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... added) {
            for (Property<?> p : added) {
                for (Property<?> have : properties) {
                    // Only duplicate names are rejected; Minecraft's builder also rejects a badly
                    // formed name or a property with fewer than two values.
                    if (have.m_61708_().equals(p.m_61708_())) throw new IllegalArgumentException("Duplicate property " + p);
                }
                properties.add(p);
            }
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
