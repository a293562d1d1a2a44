// Stand-in for Minecraft's Gui: the in-game HUD holding the chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Gui {
    protected final net.minecraft.client.Minecraft f_92986_;
    private final ChatComponent chat = new ChatComponent();

    public Gui(net.minecraft.client.Minecraft minecraft) { this.f_92986_ = minecraft; }

    public ChatComponent m_93076_() { return chat; }
}
