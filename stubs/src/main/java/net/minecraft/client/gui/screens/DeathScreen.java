// Stand-in for Minecraft's DeathScreen: the death screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen(Component title) { super(title); }
}
