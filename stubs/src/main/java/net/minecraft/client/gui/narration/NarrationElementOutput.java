// Stand-in for Minecraft's NarrationElementOutput: receives narration text.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void m_169146_(NarratedElementType type, Component text);
}
