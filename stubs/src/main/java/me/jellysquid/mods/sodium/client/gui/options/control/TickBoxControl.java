// Stand-in for Sodium's TickBoxControl: an on/off box for a boolean option.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.Option;

public class TickBoxControl implements Control<Boolean> {
    private final Option<Boolean> option;

    public TickBoxControl(Option<Boolean> option) {
        this.option = option;
    }

    /** Flips the option, as a click on the box does. */
    public void toggle() {
        option.setValue(!option.getValue());
    }

    @Override public Option<Boolean> getOption() { return option; }
}
