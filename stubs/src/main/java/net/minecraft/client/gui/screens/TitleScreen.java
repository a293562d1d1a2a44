// Stand-in for Minecraft's TitleScreen: the title screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen(Component title) { super(title); }
}
