// Stand-in for FancyMenu's Property: a named, settable value with a default.
package de.keksuccino.fancymenu.util.properties;

public class Property<T> {
    private final String key;
    private final T defaultValue;
    private T value;

    public Property(String key, T defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public String getKey() { return key; }

    public T get() { return value; }

    public void set(T value) { this.value = value; }

    /** The value, or the default while it is unset. */
    public T tryGetNonNull() { return value != null ? value : defaultValue; }
}
