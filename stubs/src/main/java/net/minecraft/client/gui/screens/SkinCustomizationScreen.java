// Stand-in for Minecraft's SkinCustomizationScreen: the skin customisation options.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class SkinCustomizationScreen extends Screen {
    public SkinCustomizationScreen(Component title) { super(title); }
}
