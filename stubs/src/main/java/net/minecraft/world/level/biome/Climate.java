// Stand-in for Minecraft's Climate: quantised climate values and the sampler of the six climate noises.
package net.minecraft.world.level.biome;

import net.minecraft.world.level.levelgen.DensityFunction;

public class Climate {
    private static final float QUANTIZATION = 10000.0F;

    private Climate() {}

    public static long m_186779_(float value) { return (long) (value * QUANTIZATION); }

    public static float m_186796_(long value) { return (float) value / QUANTIZATION; }

    public record TargetPoint(long f_187003_, long f_187004_, long f_187005_, long f_187006_, long f_187007_, long f_187008_) {}

    /**
     * Minecraft's sampler also holds spawn target points used to find a spawn, which this stub's
     * sampler lacks.
     */
    public record Sampler(DensityFunction f_207845_, DensityFunction f_207846_, DensityFunction f_207847_,
                          DensityFunction f_207848_, DensityFunction f_207849_, DensityFunction f_207850_) {
        /** Samples every noise at a quart position. */
        public TargetPoint m_183445_(int quartX, int quartY, int quartZ) {
            DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(quartX << 2, quartY << 2, quartZ << 2);
            return new TargetPoint(
                    m_186779_((float) f_207845_.m_207386_(at)), m_186779_((float) f_207846_.m_207386_(at)),
                    m_186779_((float) f_207847_.m_207386_(at)), m_186779_((float) f_207848_.m_207386_(at)),
                    m_186779_((float) f_207849_.m_207386_(at)), m_186779_((float) f_207850_.m_207386_(at)));
        }
    }
}
