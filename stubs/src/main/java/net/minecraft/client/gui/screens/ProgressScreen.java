// Stand-in for Minecraft's ProgressScreen: a progress screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    public ProgressScreen(Component title) { super(title); }
}
