/*
 * Registers seven Iris uniforms that describe the dimension of the current client level, each one
 * re-read every frame. Every supplier looks the level up again. With no level loaded they fall
 * back to bedrock 0, height limits 256, no ceiling, skylight on, ambient light 0 and clouds at
 * NO_CLOUDS.
 */
package com.lorrato.abyssalascentcore.client.helper;

import java.util.function.DoubleSupplier;

import net.irisshaders.iris.gl.uniform.FloatSupplier;
import net.irisshaders.iris.gl.uniform.UniformHolder;
import net.irisshaders.iris.gl.uniform.UniformUpdateFrequency;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.dimension.DimensionType;

/**
 * Dimension uniforms for Iris, updated every frame from the current client
 * level.
 */
public final class LiveWorldUniforms {

    private LiveWorldUniforms() {}

    /** Cloud height used without a level or when the level's cloud height is NaN. */
    private static final double NO_CLOUDS = 192.0D;

    public static void add(UniformHolder uniforms) {
        // Each supplier calls type() again instead of keeping a value, so loading or leaving a
        // level is picked up on the next frame.
        uniforms.uniform1i(UniformUpdateFrequency.PER_FRAME, "bedrockLevel", () ->
                        type() == null ? 0 : type().f_156647_())
                .uniform1f(UniformUpdateFrequency.PER_FRAME, "cloudHeight", (DoubleSupplier)
                        LiveWorldUniforms::cloudHeight)
                .uniform1i(UniformUpdateFrequency.PER_FRAME, "heightLimit", () ->
                        type() == null ? 256 : type().f_156648_())
                .uniform1i(UniformUpdateFrequency.PER_FRAME, "logicalHeightLimit", () ->
                        type() == null ? 256 : type().f_63865_())
                .uniform1b(UniformUpdateFrequency.PER_FRAME, "hasCeiling", () ->
                        type() != null && type().f_63856_())
                .uniform1b(UniformUpdateFrequency.PER_FRAME, "hasSkylight", () ->
                        type() == null || type().f_223549_())
                .uniform1f(UniformUpdateFrequency.PER_FRAME, "ambientLight", (FloatSupplier)
                        () -> type() == null ? 0.0F : type().f_63838_());
    }

    private static DimensionType type() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        return level == null ? null : level.m_6042_();
    }

    private static double cloudHeight() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return NO_CLOUDS;
        }
        // The level's effects report cloud height as a float, which widens to double on return.
        float height = level.m_104583_().m_108871_();
        return Float.isNaN(height) ? NO_CLOUDS : height;
    }
}
