// Stand-in for Sodium's Control: the widget kind that edits an option.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.Option;

public interface Control<T> {
    Option<T> getOption();
}
