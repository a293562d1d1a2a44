/*
 * Supplies the sea's biomes by asking a CellPattern for a kind index per quart position. It maps
 * indices below the regular count to the regular list and the rest to the borderer list. The
 * pattern is built lazily from this source's layout fields and the climate sampler passed in at
 * query time. It is rebuilt whenever a different sampler arrives, so the salt and warp always
 * follow the current climate.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * A biome source that carves the sea into cells: domain-warped Voronoi cells,
 * each cell one biome. Optional borderer biomes may take over cells that lie
 * beside cells of one chosen regular biome.
 */
public final class CellBiomeSource extends BiomeSource {

    /**
     * Field ranges are enforced only when decoding. Cell size is in blocks, warp defaults to 48,
     * and an empty weights list means every regular biome is equally likely.
     */
    public static final Codec<CellBiomeSource> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ExtraCodecs.m_144637_(Biome.f_47431_.listOf())
                    .fieldOf("biomes").forGetter(source -> source.biomes),
            Codec.intRange(16, 4096)
                    .fieldOf("cell_size").forGetter(source -> source.cellSize),
            Codec.doubleRange(0.0, 1024.0)
                    .optionalFieldOf("warp", 48.0).forGetter(source -> source.warp),
            Borderers.CODEC
                    .optionalFieldOf("borderers").forGetter(source -> source.borderers),
            Codec.intRange(1, 1000).listOf()
                    .optionalFieldOf("weights", List.of()).forGetter(source -> source.weights)
    ).apply(instance, CellBiomeSource::new));

    private final List<Holder<Biome>> biomes;
    private final int cellSize;
    private final double warp;
    private final Optional<Borderers> borderers;
    /**
     * Entry i weights biomes[i]. Biomes without an entry count as weight 1, and entries past the
     * biome count are never read by the pattern.
     */
    private final List<Integer> weights;

    /** The pattern built for the last climate sampler seen. */
    private volatile CellPattern pattern;
    /**
     * Identity of the sampler the cached pattern was built from.
     */
    private volatile Climate.Sampler patternFor;

    public CellBiomeSource(List<Holder<Biome>> biomes, int cellSize, double warp,
                           Optional<Borderers> borderers, List<Integer> weights) {
        // List.copyOf gives unmodifiable copies and throws on null elements.
        this.weights = List.copyOf(weights);
        this.biomes = List.copyOf(biomes);
        this.cellSize = cellSize;
        this.warp = warp;
        this.borderers = borderers;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // Borderer biomes are listed as possible even if no cell ever turns into one.
        return Stream.concat(
                biomes.stream(),
                borderers.map(b -> b.biomes().stream()).orElseGet(Stream::empty));
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // One biome and no borderers means every position has the same answer, so the pattern and
        // the sampler are never touched.
        if (biomes.size() == 1 && borderers.isEmpty()) {
            return biomes.get(0);
        }

        // quartY is ignored, because the pattern is two-dimensional and a whole column gets one
        // biome.
        int kind = pattern(sampler).kindAt(quartX, quartZ);
        // For 3 regular biomes and 2 borderers, kinds 0 to 2 pick regular biomes, kind 3 picks
        // borderers[0] and kind 4 picks borderers[1]. Kinds past the regular count only arise when
        // the layout has borderers.
        return kind < biomes.size()
                ? biomes.get(kind)
                : borderers.get().biomes().get(kind - biomes.size());
    }

    private synchronized CellPattern pattern(Climate.Sampler sampler) {
        if (patternFor != sampler) {
            // Without borderers the layout gets nextTo -1 and a borderer count of 0, which
            // switches off borderer kinds in the pattern.
            var layout = new CellPattern.Layout(cellSize, warp, biomes.size(),
                    borderers.map(Borderers::nextTo).orElse(-1),
                    borderers.map(b -> b.biomes().size()).orElse(0),
                    borderers.map(Borderers::chance).orElse(0.0),
                    weights);
            // Building a pattern samples the climate once for its salt, so a different sampler
            // gives a different cell layout.
            pattern = new CellPattern(layout, (x, z) -> {
                Climate.TargetPoint climate = sampler.m_183445_(x, 0, z);
                // Only the first two target-point values are passed on. The pattern reads them as
                // raw longs for its x and z warp.
                return new long[]{climate.f_187003_(), climate.f_187004_()};
            });
            patternFor = sampler;
        }
        return pattern;
    }

    /** Biomes that may only appear, by chance, beside cells of the regular biome {@code nextTo}. */
    public record Borderers(List<Holder<Biome>> biomes, int nextTo, double chance) {
        /**
         * next_to is an index into the regular biomes and is not range-checked. A value outside 0
         * to count-1 never equals a cell's regular kind, so borderers then never appear. chance is
         * the per-cell probability of the roll.
         */
        public static final Codec<Borderers> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ExtraCodecs.m_144637_(Biome.f_47431_.listOf())
                        .fieldOf("biomes").forGetter(Borderers::biomes),
                Codec.INT.fieldOf("next_to").forGetter(Borderers::nextTo),
                Codec.doubleRange(0.0, 1.0)
                        .fieldOf("chance").forGetter(Borderers::chance)
        ).apply(instance, Borderers::new));
    }
}
