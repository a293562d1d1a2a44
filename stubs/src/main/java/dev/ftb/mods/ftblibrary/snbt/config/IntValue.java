// Stand-in for FTB Library's snbt IntValue: an int setting held in a range.
package dev.ftb.mods.ftblibrary.snbt.config;

import java.util.function.Supplier;

public class IntValue implements Supplier<Integer> {
    public final String key;
    private final int min;
    private final int max;
    private int value;

    public IntValue(String key, int def, int min, int max) {
        this.key = key;
        this.min = min;
        this.max = max;
        this.value = def;
    }

    @Override
    public Integer get() { return value; }

    public void set(int value) { this.value = Math.max(min, Math.min(max, value)); }
}
