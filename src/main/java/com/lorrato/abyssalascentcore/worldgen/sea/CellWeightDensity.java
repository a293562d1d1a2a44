/*
 * Exposes a cell pattern's border weight as a density function, so terrain can blend by depth into
 * borderer cells. Its climate comes from two wrapped density functions rather than a biome
 * sampler. The pattern is built on first sample and then reused by this instance. Mapping with a
 * visitor always yields a new instance, so a mapped function builds its own pattern over the
 * mapped inputs.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;

/**
 * A density function giving a cell pattern's border weight: 0 outside
 * borderer cells, rising to 1 over {@code band} blocks into them.
 */
public final class CellWeightDensity implements DensityFunction.SimpleFunction {

    /**
     * The layout's fields are read from the same map as temperature, humidity and band, so
     * cell_size, kinds and the rest sit beside them.
     */
    public static final MapCodec<CellWeightDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            DensityFunction.f_208218_.fieldOf("temperature").forGetter(f -> f.temperature),
            DensityFunction.f_208218_.fieldOf("humidity").forGetter(f -> f.humidity),
            Codec.doubleRange(1.0, 256.0).optionalFieldOf("band", 24.0).forGetter(f -> f.band),
            CellPattern.Layout.MAP_CODEC.forGetter(f -> f.layout)
    ).apply(instance, CellWeightDensity::new));

    public static final KeyDispatchDataCodec<CellWeightDensity> CODEC =
            KeyDispatchDataCodec.m_216238_(MAP_CODEC);

    private final DensityFunction temperature;
    private final DensityFunction humidity;
    private final double band;
    private final CellPattern.Layout layout;

    /**
     * Null until the first sample.
     */
    private volatile CellPattern pattern;

    public CellWeightDensity(DensityFunction temperature, DensityFunction humidity,
                             double band, CellPattern.Layout layout) {
        this.temperature = temperature;
        this.humidity = humidity;
        this.band = band;
        this.layout = layout;
    }

    private CellPattern pattern() {
        CellPattern made = this.pattern;
        if (made == null) {
            // Climates come from the two density functions, sampled at the
            // block position of each quart.
            made = new CellPattern(layout, (x, z) -> {
                // Quart coordinates are turned back into blocks (·4) and sampled at y 0.
                DensityFunction.SinglePointContext at = new DensityFunction.SinglePointContext(x << 2, 0, z << 2);
                return new long[]{
                        Climate.m_186779_((float) temperature.m_207386_(at)),
                        Climate.m_186779_((float) humidity.m_207386_(at))};
            });
            this.pattern = made;
        }
        return made;
    }

    @Override
    public double m_207386_(DensityFunction.FunctionContext context) {
        // Only block x and z are used, so the value is the same at every height in a column.
        return pattern().borderWeight(context.m_207115_(), context.m_207113_(), band);
    }

    @Override
    public DensityFunction m_207456_(DensityFunction.Visitor visitor) {
        // The copy has no pattern yet, so its pattern is built from the visited temperature and
        // humidity rather than the old ones.
        return visitor.m_214017_(new CellWeightDensity(
                temperature.m_207456_(visitor), humidity.m_207456_(visitor), band, layout));
    }

    @Override
    public double m_207402_() {
        // Matches the lower clamp in borderWeight.
        return 0.0;
    }

    @Override
    public double m_207401_() {
        // Matches the upper clamp in borderWeight.
        return 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
        return CODEC;
    }
}
