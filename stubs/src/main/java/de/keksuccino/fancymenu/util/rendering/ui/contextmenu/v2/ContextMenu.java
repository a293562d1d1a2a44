// Stand-in for FancyMenu's ContextMenu: a list of menu entries (separators, value cycles) with icons.
package de.keksuccino.fancymenu.util.rendering.ui.contextmenu.v2;

import de.keksuccino.fancymenu.util.cycle.ILocalizedValueCycle;
import de.keksuccino.fancymenu.util.rendering.ui.icon.MaterialIcon;

import java.util.ArrayList;
import java.util.List;

public class ContextMenu {
    private final List<ContextMenuEntry> entries = new ArrayList<>();

    public List<ContextMenuEntry> getEntries() { return List.copyOf(entries); }

    public ContextMenuEntry addSeparatorEntry(String identifier) {
        ContextMenuEntry entry = new ContextMenuEntry(identifier);
        entries.add(entry);
        return entry;
    }

    public <T> ValueCycleContextMenuEntry<T> addValueCycleEntry(String identifier, ILocalizedValueCycle<T> cycle) {
        ValueCycleContextMenuEntry<T> entry = new ValueCycleContextMenuEntry<>(identifier, cycle);
        entries.add(entry);
        return entry;
    }

    public static class ContextMenuEntry {
        private final String identifier;
        private MaterialIcon icon;

        ContextMenuEntry(String identifier) {
            this.identifier = identifier;
        }

        public String getIdentifier() { return identifier; }

        public MaterialIcon getIcon() { return icon; }

        public ContextMenuEntry setIcon(MaterialIcon icon) {
            this.icon = icon;
            return this;
        }
    }

    public static class ValueCycleContextMenuEntry<T> extends ContextMenuEntry {
        private final ILocalizedValueCycle<T> cycle;

        ValueCycleContextMenuEntry(String identifier, ILocalizedValueCycle<T> cycle) {
            super(identifier);
            this.cycle = cycle;
        }

        public ILocalizedValueCycle<T> getCycle() { return cycle; }

        /** A click steps the cycle to its next value. */
        public void click() { cycle.next(); }
    }
}
