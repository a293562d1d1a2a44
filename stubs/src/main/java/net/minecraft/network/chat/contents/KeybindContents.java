// Stand-in for Minecraft's KeybindContents: the name of a key binding.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record KeybindContents(String name) implements ComponentContents {
    public String m_237354_() { return name; }
    public String text() { return name; }
}
