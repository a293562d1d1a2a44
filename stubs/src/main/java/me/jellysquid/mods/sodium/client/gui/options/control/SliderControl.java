// Stand-in for Sodium's SliderControl: an integer option moved in steps between a minimum and a maximum.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.Option;
import net.minecraft.network.chat.Component;

public class SliderControl implements Control<Integer> {
    private final Option<Integer> option;
    private final int min;
    private final int max;
    private final int interval;
    private final ControlValueFormatter mode;

    public SliderControl(Option<Integer> option, int min, int max, int interval, ControlValueFormatter mode) {
        if (max <= min || interval <= 0 || (max - min) % interval != 0) {
            throw new IllegalArgumentException("Bad slider range " + min + ".." + max + " step " + interval);
        }
        this.option = option;
        this.min = min;
        this.max = max;
        this.interval = interval;
        this.mode = mode;
    }

    /** Sets the option to the step nearest the given value, inside the range, as dragging does. */
    public void slideTo(int value) {
        int clamped = Math.max(min, Math.min(max, value));
        option.setValue(min + Math.round((clamped - min) / (float) interval) * interval);
    }

    public Component getLabel() { return mode.format(option.getValue()); }

    @Override public Option<Integer> getOption() { return option; }
}
