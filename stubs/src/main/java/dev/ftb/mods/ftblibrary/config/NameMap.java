// Stand-in for FTB Library's NameMap: the ordered choices of an enum config with their names and icons.
package dev.ftb.mods.ftblibrary.config;

import dev.ftb.mods.ftblibrary.icon.Icon;
import java.util.List;
import java.util.function.Function;

public final class NameMap<E> {
    public final E defaultValue;
    public final List<E> values;
    private final Function<E, String> nameKey;
    private final Function<E, Icon> icon;

    private NameMap(Builder<E> builder) {
        this.defaultValue = builder.defaultValue;
        this.values = List.copyOf(builder.values);
        this.nameKey = builder.nameKey;
        this.icon = builder.icon;
    }

    public static <E> Builder<E> of(E defaultValue, List<E> values) {
        return new Builder<>(defaultValue, values);
    }

    public String getNameKey(E value) {
        return nameKey.apply(value);
    }

    public Icon getIcon(E value) {
        return icon == null ? null : icon.apply(value);
    }

    public static final class Builder<E> {
        private final E defaultValue;
        private final List<E> values;
        private Function<E, String> nameKey = String::valueOf;
        private Function<E, Icon> icon;

        private Builder(E defaultValue, List<E> values) {
            this.defaultValue = defaultValue;
            this.values = values;
        }

        public Builder<E> nameKey(Function<E, String> nameKey) {
            this.nameKey = nameKey;
            return this;
        }

        public Builder<E> icon(Function<E, Icon> icon) {
            this.icon = icon;
            return this;
        }

        public NameMap<E> create() {
            return new NameMap<>(this);
        }
    }
}
