// Stand-in for FTB Library's ConfigValue: one editable entry of a config group, written back on accept.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class ConfigValue<T> {
    public final String id;
    public final T defaultValue;
    private final Consumer<T> setter;
    private T value;

    public ConfigValue(String id, T value, Consumer<T> setter, T defaultValue) {
        this.id = id;
        this.value = value;
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    public T getValue() {
        return value;
    }

    public boolean setValue(T value) {
        if (!isValid(value)) return false;
        this.value = value;
        return true;
    }

    public boolean isValid(T value) {
        return true;
    }

    void applyValue() {
        setter.accept(value);
    }
}
