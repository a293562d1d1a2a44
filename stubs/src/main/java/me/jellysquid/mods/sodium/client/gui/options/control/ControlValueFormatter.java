// Stand-in for Sodium's ControlValueFormatter: turns a slider value into its label.
package me.jellysquid.mods.sodium.client.gui.options.control;

import net.minecraft.network.chat.Component;

@FunctionalInterface
public interface ControlValueFormatter {
    Component format(int value);

    static ControlValueFormatter percentage() {
        return value -> Component.m_237113_(value + "%");
    }
}
