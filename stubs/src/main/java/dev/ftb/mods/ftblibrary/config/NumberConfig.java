// Stand-in for FTB Library's number configs: a value that must stay within min..max.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class NumberConfig<T extends Number & Comparable<T>> extends ConfigValue<T> {
    public final T min;
    public final T max;

    public NumberConfig(String id, T value, Consumer<T> setter, T defaultValue, T min, T max) {
        super(id, value, setter, defaultValue);
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean isValid(T value) {
        return value != null && value.compareTo(min) >= 0 && value.compareTo(max) <= 0;
    }
}
