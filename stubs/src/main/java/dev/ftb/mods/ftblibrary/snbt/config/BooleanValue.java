// Stand-in for FTB Library's snbt BooleanValue: a boolean client/server setting.
package dev.ftb.mods.ftblibrary.snbt.config;

import java.util.function.Supplier;

public class BooleanValue implements Supplier<Boolean> {
    public final String key;
    private boolean value;

    public BooleanValue(String key, boolean def) {
        this.key = key;
        this.value = def;
    }

    @Override
    public Boolean get() { return value; }

    public void set(boolean value) { this.value = value; }
}
