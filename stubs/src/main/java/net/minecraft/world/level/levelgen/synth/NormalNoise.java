// Stand-in for Minecraft's NormalNoise: seeded smooth value noise over a few octaves.
package net.minecraft.world.level.levelgen.synth;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;

public class NormalNoise {
    private final long seed;
    private final double firstFrequency;
    private final double[] amplitudes;
    private final double maxValue;

    private NormalNoise(long seed, NoiseParameters parameters) {
        this.seed = seed;
        this.firstFrequency = Math.pow(2, parameters.f_192854_());
        this.amplitudes = parameters.f_192855_().stream().mapToDouble(Double::doubleValue).toArray();
        double sum = 0;
        for (double a : amplitudes) sum += Math.abs(a);
        this.maxValue = Math.max(sum, 1.0E-9);
    }

    public static NormalNoise m_230504_(RandomSource random, NoiseParameters parameters) {
        return new NormalNoise(random.m_188505_(), parameters);
    }

    /** Sum of value-noise octaves; the first octave's frequency is 2^firstOctave. */
    public double m_75380_(double x, double y, double z) {
        double total = 0;
        double frequency = firstFrequency;
        for (int i = 0; i < amplitudes.length; i++) {
            total += amplitudes[i] * valueNoise(x * frequency, y * frequency, z * frequency, seed + i);
            frequency *= 2;
        }
        return Math.max(-maxValue, Math.min(maxValue, total));
    }

    private static double valueNoise(double x, double y, double z, long seed) {
        int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y), z0 = (int) Math.floor(z);
        double fx = smooth(x - x0), fy = smooth(y - y0), fz = smooth(z - z0);
        double result = 0;
        for (int dx = 0; dx <= 1; dx++)
            for (int dy = 0; dy <= 1; dy++)
                for (int dz = 0; dz <= 1; dz++) {
                    double w = (dx == 0 ? 1 - fx : fx) * (dy == 0 ? 1 - fy : fy) * (dz == 0 ? 1 - fz : fz);
                    result += w * lattice(x0 + dx, y0 + dy, z0 + dz, seed);
                }
        return result;
    }

    private static double smooth(double t) { return t * t * (3 - 2 * t); }

    private static double lattice(int x, int y, int z, long seed) {
        long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (y * 0xC2B2AE3D27D4EB4FL) ^ (z * 0x165667B19E3779F9L);
        h = (h ^ (h >>> 33)) * 0xFF51AFD7ED558CCDL;
        h = (h ^ (h >>> 33)) * 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return (h >>> 11) * 0x1.0p-53 * 2 - 1;
    }

    public record NoiseParameters(int f_192854_, List<Double> f_192855_) {
        public static final Codec<NoiseParameters> f_192850_ = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("firstOctave").forGetter(NoiseParameters::f_192854_),
                Codec.DOUBLE.listOf().fieldOf("amplitudes").forGetter(NoiseParameters::f_192855_)).apply(i, NoiseParameters::new));
        /**
         * Minecraft's holder codec also accepts a registry id. This one only reads and writes an
         * inline definition.
         */
        public static final Codec<Holder<NoiseParameters>> f_192851_ = f_192850_.xmap(Holder::m_205709_, Holder::m_203334_);
    }
}
