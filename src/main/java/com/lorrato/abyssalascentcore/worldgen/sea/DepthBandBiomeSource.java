/*
 * Chooses a biome for each quart position from a list of height bands, first lowering the lookup
 * height by a sampled climate value scaled by floor_scale. m_203407_ builds one PointClimate per
 * call, so each climate parameter is sampled at most once for that point. It then tries bounded
 * bands in list order, then plain bands holding the height scored by temperature gap, then the
 * plain bands nearest in height, and finally the first band. Band decodes each entry and supplies
 * the range, bound and distance helpers; bands whose biome cannot be found are logged and dropped
 * in the constructor.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.levelgen.DensityFunction;

import org.slf4j.LoggerFactory;

/**
 * A biome source that lays its biomes in bands along the Y axis. Bands
 * with climate bounds claim their heights first when the climate allows;
 * otherwise the plain band at the height closest in temperature is used,
 * falling back to the nearest plain bands in height.
 */
public final class DepthBandBiomeSource extends BiomeSource {
    /**
     * floor_scale defaults to 0, which skips the height shift in m_203407_ entirely.
     */
    public static final Codec<DepthBandBiomeSource> CODEC = RecordCodecBuilder.create(inst -> inst
        .group(Band.CODEC.listOf().fieldOf("bands").forGetter(s -> s.bands),
            Codec.FLOAT.optionalFieldOf("floor_scale", 0f).forGetter(s -> s.floorScale))
        .apply(inst, DepthBandBiomeSource::new));

    /**
     * List order decides ties: the first bounded band that matches wins, and among plain bands an
     * equal temperature score keeps the earlier band.
     */
    private final List<Band> bands;
    /** Blocks of biome shift per unit of terrain depth (0 = flat bands). */
    private final float floorScale;

    public DepthBandBiomeSource(List<Band> bands, float floorScale) {
        // Band.CODEC yields a null biome for a key it cannot resolve; filtering here keeps those
        // bands out of every lookup, so the rest of the class reads biome() without a null check.
        this.bands = bands.stream().filter(b -> b.biome() != null).toList();
        this.floorScale = floorScale;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        // Each biome is listed once even when several bands share it.
        return this.bands.stream().map(Band::biome).distinct();
    }

    @Override
    public Holder<Biome> m_203407_(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        // A new PointClimate per call, so its cached samples belong to this one position and are
        // never reused for another.
        PointClimate cache = new PointClimate(sampler, quartX, quartY, quartZ);
        int y = QuartPos.m_175402_(quartY);
        // Shift the lookup height down with the sampled depth so the
        // bands follow the terrain.
        if (floorScale > 0) {
            // Example: y 40, sampled depth -0.25 and floorScale 20 give floor 35, so the lookup
            // uses 35; a positive product puts floor above y and min keeps 40, so the height only
            // ever moves down.
            int floor = (int) Math.floor(y + cache.depth() * floorScale);
            y = Math.min(y, floor);
        }

        // Bands with climate bounds claim their heights first.
        for (Band band : this.bands) {
            // The && order means climateAllows, and so any climate sampling it triggers, runs only
            // for bounded bands whose range holds y.
            if (band.needsHumidity() && band.holds(y) && band.climateAllows(cache)) {
                return band.biome();
            }
        }

        // Otherwise the plain band at this height closest in temperature,
        // then the nearest plain bands in height.
        Band bestBand = null;
        float bestScore = Float.MAX_VALUE;
        for (Band band : this.bands) {
            if (!band.needsHumidity() && band.holds(y)) {
                // Score is the absolute gap between the band's temperature and the sampled one,
                // e.g. band 0.2 against sample -0.1 scores 0.3; the strict < below keeps the
                // earlier band on a tie.
                float score = Math.abs(band.temperature() - cache.temperature());
                if (score < bestScore) {
                    bestScore = score;
                    bestBand = band;
                }
            }
        }
        if (bestBand != null) {
            return bestBand.biome();
        }
        // Reached only when no plain band holds y, so bestScore is still Float.MAX_VALUE and
        // bestBand still null for the second pass; nearest stays Integer.MAX_VALUE when there are
        // no plain bands at all.
        int nearest = Integer.MAX_VALUE;
        for (Band band : this.bands) {
            if (!band.needsHumidity()) {
                nearest = Math.min(nearest, band.distance(y));
            }
        }
        // Among plain bands at the nearest distance, e.g. one ending 3 below y and one starting 3
        // above it, temperature decides again.
        for (Band band : this.bands) {
            if (!band.needsHumidity() && band.distance(y) == nearest) {
                float score = Math.abs(band.temperature() - cache.temperature());
                if (score < bestScore) {
                    bestScore = score;
                    bestBand = band;
                }
            }
        }
        // bestBand is null here only when the list has no plain band and no bounded band matched;
        // the first band in the list is then used.
        return (bestBand != null ? bestBand : bands.get(0)).biome();
    }

    /**
     * A biome with a height range. Bands without climate bounds are plain
     * depth bands, matched by temperature when several share a height;
     * bands with climate bounds claim their heights before any plain band
     * when the climate allows.
     */
    public record Band(Holder<Biome> biome, int minY, int maxY, float temperature,
                       float minHumidity, float maxTemperature,
                       float minErosion, float minTemperature,
                       float minContinentalness, float minWeirdness) {
        /**
         * The biome is read as a key and resolved through the first group entry, passed in as
         * biomes; encoding turns a held biome back into its key with orElseThrow. The climate
         * bounds default to infinities that mean unset.
         */
        public static final Codec<Band> CODEC = RecordCodecBuilder.create(inst -> inst
            .group(RegistryOps.m_255175_(Registries.f_256952_),
                ResourceKey.m_195966_(Registries.f_256952_)
                    .fieldOf("biome").forGetter(b -> b.biome() == null ? null : b.biome().m_203543_().orElseThrow()),
                Codec.INT.fieldOf("min_y").forGetter(Band::minY),
                Codec.INT.fieldOf("max_y").forGetter(Band::maxY),
                Codec.FLOAT.optionalFieldOf("temperature", 0f).forGetter(Band::temperature),
                Codec.FLOAT.optionalFieldOf("min_humidity", Float.NEGATIVE_INFINITY).forGetter(Band::minHumidity),
                Codec.FLOAT.optionalFieldOf("max_temperature", Float.POSITIVE_INFINITY)
                    .forGetter(Band::maxTemperature),
                Codec.FLOAT.optionalFieldOf("min_erosion", Float.NEGATIVE_INFINITY)
                    .forGetter(Band::minErosion),
                Codec.FLOAT.optionalFieldOf("min_temperature", Float.NEGATIVE_INFINITY)
                    .forGetter(Band::minTemperature),
                Codec.FLOAT.optionalFieldOf("min_continentalness", Float.NEGATIVE_INFINITY)
                    .forGetter(Band::minContinentalness),
                Codec.FLOAT.optionalFieldOf("min_weirdness", Float.NEGATIVE_INFINITY)
                    .forGetter(Band::minWeirdness))
            .apply(inst, (biomes, biome, minY, maxY, temperature, minHumidity, maxTemperature,
                          minErosion, minTemperature, minContinentalness, minWeirdness) -> new Band(
                biomes.m_254902_(biome).map(holder -> (Holder<Biome>) holder).orElseGet(() -> {
                    // The band is still built, with a null biome; the DepthBandBiomeSource
                    // constructor removes it.
                    LoggerFactory.getLogger(DepthBandBiomeSource.class)
                        .info("Biome band {} left out: no such biome", biome.m_135782_());
                    return null;
                }),
                minY, maxY, temperature, minHumidity, maxTemperature,
                minErosion, minTemperature, minContinentalness, minWeirdness
            )));

        boolean holds(int y) {
            // Both ends are inclusive: minY 10 and maxY 20 hold both 10 and 20.
            return y >= minY && y <= maxY;
        }

        /** Bands with any climate bound need the real climate; plain depth bands use temperature only. */
        boolean needsHumidity() {
            // Each bound is compared exactly with its codec default, so a bound counts as set
            // whenever it was given any other value.
            return minHumidity != Float.NEGATIVE_INFINITY || maxTemperature != Float.POSITIVE_INFINITY
                || minErosion != Float.NEGATIVE_INFINITY || minTemperature != Float.NEGATIVE_INFINITY
                || minContinentalness != Float.NEGATIVE_INFINITY
                || minWeirdness != Float.NEGATIVE_INFINITY;
        }

        /** Do all the set climate bounds hold? */
        boolean climateAllows(PointClimate cache) {
            // Each set bound is inclusive; an unset one passes without sampling, since || stops
            // before the cache call.
            return (minHumidity == Float.NEGATIVE_INFINITY || cache.humidity() >= minHumidity)
                && (maxTemperature == Float.POSITIVE_INFINITY || cache.temperature() <= maxTemperature)
                && (minTemperature == Float.NEGATIVE_INFINITY || cache.temperature() >= minTemperature)
                && (minErosion == Float.NEGATIVE_INFINITY || cache.erosion() >= minErosion)
                && (minContinentalness == Float.NEGATIVE_INFINITY
                    || cache.continentalness() >= minContinentalness)
                && (minWeirdness == Float.NEGATIVE_INFINITY || cache.weirdness() >= minWeirdness);
        }

        /** How far off the depth window is; 0 inside it. */
        int distance(int y) {
            // Example: minY 10 and maxY 20 give 5 for y 5, 5 for y 25 and 0 for y 15.
            return y < minY ? minY - y : (y > maxY ? y - maxY : 0);
        }
    }

    /**
     * Climate at one point, each parameter sampled only when first asked for.
     */
    static final class PointClimate {
        private final Climate.Sampler sampler;
        private final DensityFunction.SinglePointContext at;
        /**
         * NaN marks a parameter not sampled yet; the first getter call stores the sample in its
         * place.
         */
        private float temperature = Float.NaN, humidity = Float.NaN;
        private float continentalness = Float.NaN, erosion = Float.NaN, depth = Float.NaN;
        private float weirdness = Float.NaN;

        PointClimate(Climate.Sampler sampler, int quartX, int quartY, int quartZ) {
            this.sampler = sampler;
            // Every parameter is sampled at this one position, built from the quart coordinates
            // passed to the constructor.
            this.at = new DensityFunction.SinglePointContext(
                QuartPos.m_175402_(quartX), QuartPos.m_175402_(quartY), QuartPos.m_175402_(quartZ));
        }

        private float sample(DensityFunction noise) {
            // Evaluates the given noise at this point and passes the result through
            // Climate.m_186779_ and then Climate.m_186796_; every getter uses it.
            return Climate.m_186796_(Climate.m_186779_((float) noise.m_207386_(at)));
        }

        float temperature() {
            if (Float.isNaN(temperature)) temperature = sample(sampler.f_207845_());
            return temperature;
        }

        float humidity() {
            if (Float.isNaN(humidity)) humidity = sample(sampler.f_207846_());
            return humidity;
        }

        float continentalness() {
            if (Float.isNaN(continentalness)) continentalness = sample(sampler.f_207847_());
            return continentalness;
        }

        float erosion() {
            if (Float.isNaN(erosion)) erosion = sample(sampler.f_207848_());
            return erosion;
        }

        /**
         * Read only by the height shift in m_203407_, and only when floorScale is above 0.
         */
        float depth() {
            if (Float.isNaN(depth)) depth = sample(sampler.f_207849_());
            return depth;
        }

        float weirdness() {
            if (Float.isNaN(weirdness)) weirdness = sample(sampler.f_207850_());
            return weirdness;
        }
    }
}
