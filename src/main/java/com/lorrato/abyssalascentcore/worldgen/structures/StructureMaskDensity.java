/*
 * Density function that rises from 0 to 1 as a column nears one of its chunk's mask zones. It
 * reads the zones from contexts that implement StructureMask.Holder, scores each zone as 1 -
 * distance / margin and keeps the best score. When a height function is set, a zone counts only
 * where that height falls inside the zone's range. Other contexts, and chunks without zones,
 * always read 0.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.KeyDispatchDataCodec;
import net.minecraft.world.level.levelgen.DensityFunction;

public final class StructureMaskDensity implements DensityFunction {
    /**
     * margin is limited to 1..256 and defaults to 16; height may be absent.
     */
    public static final MapCodec<StructureMaskDensity> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance
            .group(
                Codec.doubleRange(1, 256).optionalFieldOf("margin", 16.0).forGetter(f -> f.margin),
                DensityFunction.f_208218_.optionalFieldOf("height").forGetter(f -> f.height)
            ).apply(instance, StructureMaskDensity::new));

    public static final KeyDispatchDataCodec<StructureMaskDensity> CODEC =
            KeyDispatchDataCodec.m_216238_(MAP_CODEC);

    private final double margin;
    private final Optional<DensityFunction> height;

    public StructureMaskDensity(final double margin, final Optional<DensityFunction> height) {
        this.margin = margin;
        this.height = height;
    }

    @Override
    public double m_207386_(final DensityFunction.FunctionContext context) {
        // only contexts that carry mask zones are masked
        if (!(context instanceof StructureMask.Holder holder))
            return 0.0;

        final List<StructureMask.Zone> zones = holder.aacore$maskZones();
        if (zones == null || zones.isEmpty()) return 0.0;

        final int x = context.m_207115_();
        final int z = context.m_207113_();

        // the height is sampled only once a zone could raise the result
        double y = Double.NaN;

        double best = 0.0;

        for (final StructureMask.Zone zone : zones) {
            // Example: margin 16 and distance 4 give 0.75; at or past the margin the value is 0 or
            // less, and it is skipped because best starts at 0.
            final double value = 1.0 - zone.distance(x, z) / margin;
            if (value <= best) continue;

            if (height.isPresent()) {
                if (Double.isNaN(y)) y = height.get().m_207386_(context);
                // A zone whose height range misses the sampled height is skipped without changing
                // best.
                if (!zone.holds(y)) continue;
            }

            best = value;
        }

        // Keeps the result within the 0 to 1 range that the min and max methods report.
        return Math.max(0.0, best);
    }

    @Override
    public void m_207362_(final double[] values, final DensityFunction.ContextProvider provider) {
        // Fills the array one point at a time through this function.
        provider.m_207207_(values, this);
    }

    @Override
    public DensityFunction m_207456_(final DensityFunction.Visitor visitor) {
        // The height function is visited first, then the rebuilt copy is handed to the visitor.
        return visitor.m_214017_(new StructureMaskDensity(margin, height.map(h -> h.m_207456_(visitor))));
    }

    @Override
    public double m_207402_() {
        return 0.0;
    }

    @Override
    public double m_207401_() {
        return 1.0;
    }

    @Override
    public KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
        return CODEC;
    }
}
