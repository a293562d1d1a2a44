// Stand-in for Sodium's OptionGroup: a block of options shown together.
package me.jellysquid.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class OptionGroup {
    private final ImmutableList<Option<?>> options;

    private OptionGroup(ImmutableList<Option<?>> options) {
        this.options = options;
    }

    public static Builder createBuilder() { return new Builder(); }

    public ImmutableList<Option<?>> getOptions() { return options; }

    public static class Builder {
        private final List<Option<?>> options = new ArrayList<>();

        public Builder add(Option<?> option) {
            options.add(option);
            return this;
        }

        public Builder addConditionally(boolean shouldAdd, Supplier<Option<?>> option) {
            if (shouldAdd) add(option.get());
            return this;
        }

        /**
         * An empty builder still builds here, unlike Sodium, which rejects a group with no
         * options.
         */
        public OptionGroup build() {
            return new OptionGroup(ImmutableList.copyOf(options));
        }
    }
}
