// Stand-in for Minecraft's Overlay: a loading overlay drawn over the screen.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
