// Stand-in for Minecraft's LiquidBlockContainer: a block that can take in a fluid (a marker here).
package net.minecraft.world.level.block;

public interface LiquidBlockContainer {
}
