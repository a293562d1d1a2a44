// Stand-in for FancyMenu's LocalizedEnumValueCycle: cycles an enum's constants and tells listeners of each step.
package de.keksuccino.fancymenu.util.cycle;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class LocalizedEnumValueCycle<E extends Enum<E>> implements ILocalizedValueCycle<E> {
    private final String localizationKey;
    private final E[] values;
    private int index;
    private final List<Consumer<E>> listeners = new ArrayList<>();

    @SafeVarargs
    public LocalizedEnumValueCycle(String localizationKey, E... values) {
        this.localizationKey = localizationKey;
        this.values = values;
    }

    public LocalizedEnumValueCycle<E> setCurrentValue(E value) {
        for (int i = 0; i < values.length; i++) if (values[i] == value) index = i;
        return this;
    }

    public LocalizedEnumValueCycle<E> addCycleListener(Consumer<E> listener) {
        listeners.add(listener);
        return this;
    }

    @Override public String getLocalizationKey() { return localizationKey; }

    @Override public E current() { return values[index]; }

    @Override
    public E next() {
        index = (index + 1) % values.length;
        E value = values[index];
        listeners.forEach(listener -> listener.accept(value));
        return value;
    }
}
