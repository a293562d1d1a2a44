// Stand-in for FTB Library's EnumConfig: a choice among the values of a NameMap.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class EnumConfig<E> extends ConfigValue<E> {
    public final NameMap<E> nameMap;

    public EnumConfig(String id, E value, Consumer<E> setter, NameMap<E> nameMap, E defaultValue) {
        super(id, value, setter, defaultValue);
        this.nameMap = nameMap;
    }

    @Override
    public boolean isValid(E value) {
        return nameMap.values.contains(value);
    }
}
