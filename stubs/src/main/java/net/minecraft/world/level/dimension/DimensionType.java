// Stand-in for Minecraft's DimensionType: the fixed properties of a dimension.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_223549_, boolean f_63856_, boolean f_63857_, int f_156647_, int f_156648_, int f_63865_, float f_63838_) {
}
