// Stand-in for Minecraft's HoverEvent: what hovering over a piece of chat text shows.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> m_130820_() { return action; }

    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> wanted) { return action == wanted ? (T) value : null; }

    @Override public boolean equals(Object o) { return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value); }
    @Override public int hashCode() { return Objects.hash(action, value); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }

    /**
     * Only show_text is defined here; Minecraft also has show_item and show_entity actions.
     */
    public static class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>("show_text");
        private final String name;

        public Action(String name) { this.name = name; }

        public String m_130861_() { return name; }
        @Override public String toString() { return "<action " + name + ">"; }
    }
}
