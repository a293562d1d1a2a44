// Stand-in for Minecraft's SimpleWaterloggedBlock: a block that can hold water (a marker here).
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock extends LiquidBlockContainer {
}
