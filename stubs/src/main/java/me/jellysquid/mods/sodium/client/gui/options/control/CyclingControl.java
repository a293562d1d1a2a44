// Stand-in for Sodium's CyclingControl: steps an enum option through its constants, each with a label.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.Option;
import net.minecraft.network.chat.Component;

public class CyclingControl<T extends Enum<T>> implements Control<T> {
    private final Option<T> option;
    private final T[] allowedValues;
    private final Component[] names;

    public CyclingControl(Option<T> option, Class<T> enumType, Component[] names) {
        this.option = option;
        this.allowedValues = enumType.getEnumConstants();
        if (names.length != allowedValues.length) {
            throw new IllegalArgumentException("Mismatched name count " + names.length + " for " + allowedValues.length + " values");
        }
        this.names = names;
    }

    /** Moves the option to the next constant, wrapping round, as a click does. */
    public void cycle() {
        option.setValue(allowedValues[(option.getValue().ordinal() + 1) % allowedValues.length]);
    }

    public Component getLabel() { return names[option.getValue().ordinal()]; }

    @Override public Option<T> getOption() { return option; }
}
