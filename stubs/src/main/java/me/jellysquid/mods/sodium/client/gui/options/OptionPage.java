// Stand-in for Sodium's OptionPage: a named tab of option groups.
package me.jellysquid.mods.sodium.client.gui.options;

import com.google.common.collect.ImmutableList;
import net.minecraft.network.chat.Component;

public class OptionPage {
    private final Component name;
    private final ImmutableList<OptionGroup> groups;
    private final ImmutableList<Option<?>> options;

    public OptionPage(Component name, ImmutableList<OptionGroup> groups) {
        this.name = name;
        this.groups = groups;
        ImmutableList.Builder<Option<?>> all = ImmutableList.builder();
        groups.forEach(group -> all.addAll(group.getOptions()));
        this.options = all.build();
    }

    public Component getName() { return name; }

    public ImmutableList<OptionGroup> getGroups() { return groups; }

    public ImmutableList<Option<?>> getOptions() { return options; }
}
