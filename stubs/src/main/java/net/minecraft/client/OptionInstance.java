// Stand-in for Minecraft's OptionInstance: one client option's current value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final String caption;
    private T value;

    public OptionInstance(String caption, T initial) { this.caption = caption; this.value = initial; }

    public T m_231551_() { return value; }
    public String caption() { return caption; }
}
