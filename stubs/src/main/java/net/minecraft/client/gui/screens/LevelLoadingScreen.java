// Stand-in for Minecraft's LevelLoadingScreen: the world loading screen.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    public LevelLoadingScreen(Component title) { super(title); }
}
