// Stand-in for Minecraft's NoiseSettings: the vertical extent of noise terrain.
package net.minecraft.world.level.levelgen;

public record NoiseSettings(int f_158688_, int f_158689_, int f_158691_, int f_158692_) {
}
