// Stand-in for FTB Library's ConfigGroup: a named tree of editable values; accepting writes them back.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class ConfigGroup {
    public final String id;
    private final ConfigCallback savedCallback;
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private final Map<String, ConfigGroup> subgroups = new LinkedHashMap<>();
    private String nameKey;

    public ConfigGroup(String id, ConfigCallback savedCallback) {
        this.id = id;
        this.savedCallback = savedCallback;
    }

    public ConfigGroup(String id) {
        this(id, accepted -> {});
    }

    public ConfigGroup getOrCreateSubgroup(String id) {
        return subgroups.computeIfAbsent(id, ConfigGroup::new);
    }

    public <T extends ConfigValue<?>> T add(T value) {
        values.add(value);
        return value;
    }

    public <E> EnumConfig<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap, E def) {
        return add(new EnumConfig<>(id, value, setter, nameMap, def));
    }

    public NumberConfig<Long> addLong(String id, long value, Consumer<Long> setter, long def, long min, long max) {
        return add(new NumberConfig<>(id, value, setter, def, min, max));
    }

    public NumberConfig<Integer> addInt(String id, int value, Consumer<Integer> setter, int def, int min, int max) {
        return add(new NumberConfig<>(id, value, setter, def, min, max));
    }

    public NumberConfig<Double> addDouble(String id, double value, Consumer<Double> setter, double def, double min, double max) {
        return add(new NumberConfig<>(id, value, setter, def, min, max));
    }

    public ConfigValue<Boolean> addBool(String id, boolean value, Consumer<Boolean> setter, boolean def) {
        return add(new ConfigValue<>(id, value, setter, def));
    }

    public ColorConfig addColor(String id, Color4I value, Consumer<Color4I> setter, Color4I def) {
        return add(new ColorConfig(id, value, setter, def));
    }

    public ConfigGroup setNameKey(String key) {
        this.nameKey = key;
        return this;
    }

    public String getNameKey() {
        return nameKey != null ? nameKey : id;
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public Map<String, ConfigGroup> getSubgroups() {
        return subgroups;
    }

    /** Ends an edit: when accepted, every value (subgroups included) is written back, then the callback runs. */
    public void save(boolean accepted) {
        if (accepted) applyAll();
        savedCallback.save(accepted);
    }

    private void applyAll() {
        values.forEach(ConfigValue::applyValue);
        subgroups.values().forEach(ConfigGroup::applyAll);
    }
}
