// Stand-in for Minecraft's SoundOptionsScreen: the sound options.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class SoundOptionsScreen extends Screen {
    public SoundOptionsScreen(Component title) { super(title); }
}
