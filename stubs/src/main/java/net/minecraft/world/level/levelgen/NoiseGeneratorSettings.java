// Stand-in for Minecraft's NoiseGeneratorSettings: blocks, sea level, noise router and surface rule of a noise generator.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

public record NoiseGeneratorSettings(NoiseSettings f_64439_, BlockState f_64440_, BlockState f_64441_,
                                     NoiseRouter f_209353_, SurfaceRules.RuleSource f_64443_, int f_64444_,
                                     boolean f_158533_) {
}
