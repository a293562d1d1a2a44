// Stand-in for Minecraft's KeyMapping: a named key binding with its down state and click count.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.m_84895_(code);
        this.key = defaultKey;
    }

    public KeyMapping(String name, int code, String category) { this(name, InputConstants.Type.KEYSYM, code, category); }

    public InputConstants.Key getKey() { return key; }
    public boolean m_90857_() { return down; }

    public void m_7249_(boolean down) {
        // A click is counted on each change from up to down. Minecraft's setDown only stores the
        // state, and clicks come from key presses.
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component m_90863_() { return Component.m_237115_(key.m_84874_()); }
}
