/*
 * Places cell-rolled lakes while a chunk is decorated, and reports the same lakes as keep-clear
 * zones for structures. Placement and zonesFor follow one path: each cell in range rolls a Lake
 * from the world seed, drops it unless it reaches the chunk and wins against its neighbours,
 * settles its water level and ceiling from the generator's noise columns through levels, and
 * shrinks it to the settled fit. Placement then gathers overlapping lakes of every configuration
 * and hands the chunk's columns to fill, which cuts, raises and fills them block by block. All
 * threads share two static caches: the configuration list of each generator and the packed levels
 * of each lake, so every chunk a lake reaches settles it to the same numbers.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;

/**
 * A lake with a banded shore, rolled on a per-cell grid. Each cell may hold one lake; its water
 * level is settled from the noise columns around it, shrinking the lake until it fits. A lake may
 * reach across chunk borders, and every chunk it reaches builds its own part of it. Where two
 * lakes of one configuration overlap, the one with the higher hash gives way; overlapping lakes
 * of close water levels are built as one body.
 */
public final class CellLakeFeature extends Feature<CellLakeFeature.Config> {
    /** Marks a missing level. */
    private static final int NONE = Integer.MIN_VALUE;

    /** Size past which the level cache is flushed. */
    private static final int KEPT = 1 << 12;

    /** How far below the surface a column is searched for ground and fluid. */
    private static final int DEEPEST = 16;
    /** How far below a column's lowest block the support skirt may reach. */
    private static final int SKIRT_DEPTH = 32;
    /** The most support blocks a plug stacks. */
    private static final int PLUG = 4;
    /** Vertical margin of a structure zone around the water level. */
    private static final int ZONE_DEPTH = 10;

    /** The configurations operating at this generator, found once instead of in every chunk they reach. */
    private static final Map<ChunkGenerator, List<Config>> CONFIGS = Collections.synchronizedMap(new WeakHashMap<>());

    /** Extra margin past the shore, in blocks. */
    private static final int BEACH = 8;

    /** Extra margin of the biome check past the beach. */
    private static final int BIOME_GAP = 12;

    /** How far below the bank low ground is raised. */
    private static final int RAISE = 6;

    /** The largest difference in water level at which overlapping lakes are built as one body. */
    private static final int MERGE_STEP = 4;

    /** Rock kept under the lake's bed beyond its depth and shore. */
    private static final int BED_SPARE = 2;

    /** Air kept under a ceiling when looking for a hill top. */
    private static final int CEILING_GAP = 3;

    /** Offset that lets a ceiling fit into 16 packed bits. */
    private static final int CEILING_BIAS = 1 << 10;

    /** Radius factors tried in turn, widest first, when a lake does not fit. */
    private static final double[] FACTORS = { 1.0, 0.85, 0.7, 0.58, 0.47, 0.38, 0.3, 0.23, 0.0 };

    /** Points per ring sampled around a lake when settling its level. */
    private static final int RING_SAMPLES = 8;

    public CellLakeFeature(final Codec<Config> codec) {
        super(codec);
    }

    /**
     * Every lake whose cell lies within far blocks of the chunk is considered, so a lake centred
     * several chunks away still builds the part that falls here. far covers the widest outline a
     * lake can take. A lobe sits up to 0.9 radius out and is up to 0.75 radius in size, which with
     * the 1.2 reach factor gives 1.8 radius, below the 2.2 used. Returns true once fill has run
     * for at least one lake, even if that lake left every column of the chunk as it was.
     */
    @Override
    public boolean m_142674_(final FeaturePlaceContext<Config> context) {
        final WorldGenLevel level = context.m_159774_();
        final Config config = context.m_159778_();
        final ChunkPos chunk = new ChunkPos(context.m_159777_());
        final ChunkGenerator generator = context.m_159775_();
        final RandomState random = level.m_6018_().m_7726_().m_214994_();
        final int far = (int) Math.ceil(config.maxRadius() * 2.2) + config.shoreWidth() + 8;
        boolean any = false;
        for (int cx = Math.floorDiv(chunk.m_45604_() - far, config.cellSize());
             cx <= Math.floorDiv(chunk.m_45608_() + far, config.cellSize()); cx++) {
            for (int cz = Math.floorDiv(chunk.m_45605_() - far, config.cellSize());
                 cz <= Math.floorDiv(chunk.m_45609_() + far, config.cellSize()); cz++) {
                Lake lake = lake(level.m_7328_(), config, cx, cz);
                if (lake == null || !touches(lake, chunk, config.shoreWidth())) {
                    continue;
                }
                // A lake that gives way to a lower-hash neighbour of the same configuration builds
                // nothing in any chunk, and the neighbour builds in its place.
                if (yields(level.m_7328_(), config, lake, cx, cz)) {
                    continue;
                }
                // levels is memoised, so the water level settled here is the same one that the
                // lake's other chunks, and zonesFor, use. NONE means that no size of the lake fits
                // its ground or its biomes.
                final long levels = levels(level, generator, random, config, lake);
                int surface = surfaceOf(levels);
                if (surface == NONE) {
                    continue;
                }
                // From here on the lake has the radius and lobes of the fit that settled, not the
                // ones it rolled.
                lake = fitted(lake, config, levels);
                // Lakes at nearly the same level join this one; lower ones keep their own water.
                final List<Lake> group = new ArrayList<>(List.of(lake));
                final List<Lake> lower = new ArrayList<>();
                final int own = surface;
                // Example with an own level of 64: a neighbour at 66 or 62 joins the group, and
                // the group's water drops to the lowest level that joined, here 62. A neighbour at
                // 58 goes to lower and keeps its columns. A neighbour at 70 is neither, so this
                // lake fills the overlap at its own level.
                for (final Near near : overlapping(level, generator, random, config, lake)) {
                    if (Math.abs(near.surface() - own) <= MERGE_STEP) {
                        group.add(near.lake());
                        surface = Math.min(surface, near.surface());
                        continue;
                    }
                    if (near.surface() < own) {
                        lower.add(near.lake());
                    }
                }
                // The ceiling passed is this lake's own, even when the group's water level comes
                // from a neighbour.
                fill(level, context.m_225041_(), config, lake, group, lower, chunk, surface, ceilingOf(levels));
                any = true;
            }
        }
        return any;
    }

    /** The settled lakes of every configuration that overlap the given one. */
    private static List<Near> overlapping(
        final WorldGenLevel level,
        final ChunkGenerator generator,
        final RandomState random,
        final Config config,
        final Lake lake
    ) {
        // Scans the cells of every configuration this generator can place, not only the lake's
        // own, so lakes of different configurations can merge with or shadow each other. Each
        // candidate goes through the same filters that placement uses for its own lakes: empty
        // cells, the lake itself, lakes that give way and lakes whose reaches do not overlap are
        // all dropped.
        final List<Near> found = new ArrayList<>();
        final long seed = level.m_7328_();
        for (final Config other : configsFor(level.m_9598_(), generator)) {
            final int far = (int) Math.ceil(lake.reach() + other.maxRadius() * 2.2);
            for (int cx = Math.floorDiv(lake.x() - far, other.cellSize());
                 cx <= Math.floorDiv(lake.x() + far, other.cellSize()); cx++) {
                for (int cz = Math.floorDiv(lake.z() - far, other.cellSize());
                     cz <= Math.floorDiv(lake.z() + far, other.cellSize()); cz++) {
                    final Lake near = lake(seed, other, cx, cz);
                    if (near == null) {
                        continue;
                    }
                    // Within one configuration the hash identifies the cell, so this skips the
                    // lake being placed. A lake of another configuration that happens to have the
                    // same hash is still kept.
                    if (other.equals(config) && near.hash() == lake.hash()) {
                        continue;
                    }
                    if (yields(seed, other, near, cx, cz)) {
                        continue;
                    }
                    // Reaches are compared here without the shore width that yields adds, so only
                    // outlines whose bounds overlap count.
                    if (Math.hypot(near.x() - lake.x(), near.z() - lake.z()) >= near.reach() + lake.reach()) {
                        continue;
                    }
                    // Each neighbour is settled through the same cache, so its level matches the
                    // one its own chunks build.
                    final long theirLevels = levels(level, generator, random, other, near);
                    final int theirs = surfaceOf(theirLevels);
                    if (theirs != NONE) {
                        found.add(new Near(fitted(near, other, theirLevels), theirs));
                    }
                }
            }
        }
        return found;
    }

    /** How far a point lies outside the nearest of the given lakes; negative inside. */
    private static double outside(final List<Lake> group, final int x, final int z) {
        // Taking the minimum puts a point in whichever lake of the group it lies deepest inside or
        // closest to, so a merged group is filled as one outline. An empty list gives
        // Double.MAX_VALUE, which counts as far outside.
        double best = Double.MAX_VALUE;
        for (final Lake lake : group) {
            best = Math.min(best, lake.outside(x, z));
        }
        return best;
    }

    /** The depth of solid blocks under the ground, or {@code Integer.MAX_VALUE} when they run to the bottom. */
    private static int rockUnder(final NoiseColumn column, final int ground, final int bottom) {
        // Walks down from the ground to the first air block. Example: ground at 70 with the first
        // air at 58 gives 12. A column that reaches the bottom without air returns
        // Integer.MAX_VALUE, and the checks in levelsOf treat that as endless rock.
        int y = ground;
        while (y > bottom && !column.m_183556_(y).m_60795_()) {
            y--;
        }
        return y <= bottom ? Integer.MAX_VALUE : ground - y;
    }

    /** The first non-air y above the ground, up to the world's top. */
    private static int ceilingOver(final NoiseColumn column, final int ground, final int top) {
        // Returns top itself when the column is air all the way up, so the ceiling is always a
        // real height for the minimum taken in levelsOf.
        int y = ground + 1;

        while (y < top && column.m_183556_(y).m_60795_()) {
            y++;
        }

        return y;
    }

    /** The nearest solid top with air above it within {@code range} of {@code y}, or {@link #NONE}. */
    private static int groundNear(final NoiseColumn column, final int y, final int range) {
        // Searches outward from y and tries y - off before y + off, so at equal distance the lower
        // ground wins. levelsOf calls it with a range of dig * 2.
        for (int off = 0; off <= range; off++) {
            for (final int h : new int[] { y - off, y + off }) {
                if (!column.m_183556_(h).m_60795_() && column.m_183556_(h + 1).m_60795_()) {
                    return h;
                }
            }
        }
        return NONE;
    }

    /**
     * The zones structures have to keep clear of: one per lake reaching the chunk, widened by
     * {@code extra}, spanning the lake's water level and its ceiling.
     */
    public static List<StructureMask.Zone> zonesFor(
        final RegistryAccess access,
        final long seed,
        final ChunkPos chunk,
        final ChunkGenerator generator,
        final RandomState random,
        final LevelHeightAccessor height,
        final int extra
    ) {
        // Mirrors the placement walk, but over every configuration of the generator, with extra
        // widening both the cell scan and the touches test. Each zone is a circle covering the
        // fitted lake, its shore and eight more blocks. It spans from ten blocks below the lake's
        // own settled water to ten above it, or up to the ceiling when that is higher.
        final List<StructureMask.Zone> zones = new ArrayList<>();
        for (final Config config : configsFor(access, generator)) {
            final int far = (int) Math.ceil(config.maxRadius() * 2.2) + config.shoreWidth() + 8 + extra;
            for (int cx = Math.floorDiv(chunk.m_45604_() - far, config.cellSize());
                 cx <= Math.floorDiv(chunk.m_45608_() + far, config.cellSize()); cx++) {
                for (int cz = Math.floorDiv(chunk.m_45605_() - far, config.cellSize());
                     cz <= Math.floorDiv(chunk.m_45609_() + far, config.cellSize()); cz++) {
                    final Lake lake = lake(seed, config, cx, cz);
                    if (lake == null || !touches(lake, chunk, config.shoreWidth() + extra)) {
                        continue;
                    }
                    if (yields(seed, config, lake, cx, cz)) {
                        continue;
                    }
                    final long levels = levels(height, generator, random, config, lake);
                    final int surface = surfaceOf(levels);
                    if (surface != NONE) {
                        // The same fit the lake itself builds, widened by its shore.
                        zones.add(
                            StructureMask.Zone.circle(
                                lake.x(),
                                lake.z(),
                                fitted(lake, config, levels).reach() + config.shoreWidth() + 8.0,
                                surface - ZONE_DEPTH,
                                Math.max(surface + ZONE_DEPTH, ceilingOf(levels))
                            )
                        );
                    }
                }
            }
        }
        return zones;
    }

    /**
     * Worked out once per generator and kept in a synchronized WeakHashMap, so the list is dropped
     * along with its generator. The scan walks every entry of the registry from access. It keeps
     * each entry whose configuration is a Config and whose biome tag holds at least one biome of
     * the generator's possible set, then freezes the result with List.copyOf.
     */
    private static List<Config> configsFor(final RegistryAccess access, final ChunkGenerator generator) {
        return CONFIGS.computeIfAbsent(
            generator,
            g -> {
                // Only the configurations that can land in this generator's biomes.
                final List<Config> configs = new ArrayList<>();
                final Set<Holder<Biome>> possible = g.m_62218_().m_207840_();
                access.m_175515_(Registries.f_256911_).forEach(feature -> {
                    final FeatureConfiguration configuration = feature.f_65378_();
                    if (configuration instanceof final Config config
                        && possible.stream().anyMatch(biome -> biome.m_203656_(config.biomes()))) {
                        configs.add(config);
                    }
                });
                return List.copyOf(configs);
            }
        );
    }

    /** The lake a cell rolls, or null when the cell has none. */
    private static Lake lake(final long worldSeed, final Config config, final int cx, final int cz) {
        // Everything about a lake comes from one hash of the world seed, the configuration's seed
        // and the cell, so any chunk can roll any cell again and get the same lake. Each further
        // value comes from the hash times a different constant, fed through unit. The centre lies
        // between 0.3 and 0.7 of the cell on each axis. Example: a cell size of 256, cell 2 and a
        // roll of 0.5 give (2 + 0.3 + 0.2) * 256 = 640.
        final long hash = hash(worldSeed ^ config.seed() * -7046029254386353131L, cx, cz);
        // unit yields values from 0 up to but not including 1, so a chance of 0 rolls no lakes and
        // a chance of 1 fills every cell.
        if (unit(hash) >= config.chance()) {
            return null;
        }
        final int cell = config.cellSize();
        final double radius = config.minRadius() + (config.maxRadius() - config.minRadius()) * unit(hash * -2960836687051489901L);
        final int x = (int) ((cx + 0.3 + 0.4 * unit(hash * -7046029254386353131L)) * cell);
        final int z = (int) ((cz + 0.3 + 0.4 * unit(hash * -4417276706812531889L)) * cell);
        final int count = (int) (unit(hash * -6884282663029611473L) * 3.0); // 0..2 extra lobes
        // Lobes are packed as three doubles each: the x offset from the centre, the z offset and
        // the size. A lobe sits 0.5 to 0.9 radius out at a random angle, with a size of 0.4 to
        // 0.75 radius.
        final double[] lobes = new double[count * 3];
        for (int i = 0; i < count; i++) {
            final long h = hash * (-1800455987208640293L + i * -8161530843051276573L);
            final double size = radius * (0.4 + 0.35 * unit(h));
            final double out = radius * (0.5 + 0.4 * unit(h * -7046029254386353131L));
            final double angle = unit(h * -4417276706812531889L) * Math.PI * 2.0;
            lobes[i * 3] = Math.cos(angle) * out;
            lobes[i * 3 + 1] = Math.sin(angle) * out;
            lobes[i * 3 + 2] = size;
        }
        // phaseA and phaseB shape the wobble of the outline and the steepness of the bank. hash is
        // kept as the lake's identity for the cache key, for yielding and for recognising the lake
        // itself.
        return new Lake(
            x,
            z,
            radius,
            lobes,
            unit(hash * 7146057691288625177L) * Math.PI * 2.0,
            unit(hash * 2232777461L) * Math.PI * 2.0,
            hash
        );
    }

    /** Whether a neighbouring lake with a lower hash overlaps this one, so that this one gives way. */
    private static boolean yields(final long worldSeed, final Config config, final Lake lake, final int cx, final int cz) {
        // Only the eight neighbouring cells of the same configuration are checked. Of two
        // overlapping lakes, the one with the higher hash returns true, so the lower-hash one
        // never gives way to it. The gap includes one shore width, so lakes whose shores alone
        // would touch also count as overlapping.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                final Lake other = lake(worldSeed, config, cx + dx, cz + dz);
                if (other != null && other.hash() < lake.hash()) {
                    final double apart = Math.hypot(other.x() - lake.x(), other.z() - lake.z());
                    if (apart < other.reach() + lake.reach() + config.shoreWidth()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Clamps the lake's centre into the chunk's x and z bounds to find the chunk's nearest point
     * to it, then compares that distance with the reach plus the shore and eight blocks. Example:
     * a centre 10 blocks west of the chunk, within its z range, is 10 away. A lake with reach 4
     * and shore width 3 therefore touches, since 4 + 3 + 8 = 15.
     */
    private static boolean touches(final Lake lake, final ChunkPos chunk, final int shoreWidth) {
        final double reach = lake.reach() + shoreWidth + 8.0;
        final double nearestX = Math.max(chunk.m_45604_(), Math.min(lake.x(), chunk.m_45608_()));
        final double nearestZ = Math.max(chunk.m_45605_(), Math.min(lake.z(), chunk.m_45609_()));
        return Math.hypot(nearestX - lake.x(), nearestZ - lake.z()) <= reach;
    }

    /**
     * The levels this lake builds, packed: its water above 32 bits, the fit in the next 16 bits
     * ({@link #fitOf}) and its ceiling, biased by {@link #CEILING_BIAS}, in the lowest 16 bits.
     * Memoised, since every chunk the lake reaches asks the same question.
     */
    private static final Map<Long, Long> SURFACES = new ConcurrentHashMap<>();

    /**
     * The key mixes the lake hash with the configuration's record hash code, so the same hash
     * under two configurations is settled separately. A miss is worked out without holding any
     * lock. Once the map holds more than 4096 entries, it is cleared whole before the new value is
     * stored, and later chunks work out again any lake they meet.
     */
    private static long levels(
        final LevelHeightAccessor level,
        final ChunkGenerator generator,
        final RandomState random,
        final Config config,
        final Lake lake
    ) {
        // Keyed by lake and configuration.
        final long key = lake.hash() * 31 + config.hashCode();
        final Long known = SURFACES.get(key);
        if (known != null) {
            return known;
        }
        final long levels = workOutLevels(level, generator, random, config, lake);
        // The cache is flushed when it grows too large.
        if (SURFACES.size() > KEPT) {
            SURFACES.clear();
        }
        SURFACES.put(key, levels);
        return levels;
    }

    /**
     * The arithmetic shift keeps the sign, so a NONE surface stored by pack reads back as NONE.
     */
    private static int surfaceOf(final long levels) {
        return (int) (levels >> 32);
    }

    /** The ceiling above the lake, in true y; meaningless without a surface. */
    private static int ceilingOf(final long levels) {
        // The cast keeps the low 32 bits and the mask the low 16. Example: a ceiling of 120 is
        // stored as 1144 and read back as 1144 - 1024 = 120. Heights from -1024 up to 64511
        // survive the round trip.
        return ((int) levels & 0xFFFF) - CEILING_BIAS;
    }

    /** The index into {@link #FACTORS} the lake was settled at. */
    private static int fitOf(final long levels) {
        // The unsigned shift and the mask read bits 16 to 31. A fit is always an index into
        // FACTORS, well inside 16 bits.
        return (int) (levels >>> 16 & 0xFFFF);
    }

    /** Packs a surface and ceiling with a fit of 0. */
    private static long pack(final int surface, final int ceiling) {
        // Used for the failure results, where the surface is NONE and the ceiling only fills its
        // slot.
        return pack(surface, ceiling, 0);
    }

    /**
     * The fit and the biased ceiling are masked, so they never spill into the surface's upper 32
     * bits. Example: surface 62, ceiling 120 and fit 2 pack as 62 << 32 | 2 << 16 | 1144.
     */
    private static long pack(final int surface, final int ceiling, final int fit) {
        return (long) surface << 32 | (long) fit << 16 | (ceiling + CEILING_BIAS) & 0xFFFF;
    }

    /**
     * The lake shrunk by {@link #FACTORS}[{@code fit}], never below the minimum radius; the same
     * lake when it would not shrink.
     */
    private static Lake scaled(final Lake lake, final Config config, final int fit) {
        // The lobes' offsets and sizes are scaled by the same factor as the radius, so the outline
        // shrinks around its centre without changing shape. The phases and the hash stay, so the
        // wobble and the identity are unchanged. Example: radius 40, minimum 10 and fit 3 give
        // max(10, 40 * 0.58) = 23.2, a factor of 0.58. A lake already at the minimum comes back as
        // the same instance for every fit.
        final double radius = Math.max(config.minRadius(), lake.radius() * FACTORS[fit]);
        if (radius >= lake.radius()) {
            return lake;
        }
        final double factor = radius / lake.radius();
        final double[] lobes = lake.lobes().clone();
        for (int i = 0; i < lobes.length; i++) {
            lobes[i] *= factor;
        }
        return new Lake(lake.x(), lake.z(), radius, lobes, lake.phaseA(), lake.phaseB(), lake.hash());
    }

    /** The lake at the size settled by {@link #levels}. */
    private static Lake fitted(final Lake lake, final Config config, final long levels) {
        // Placement, overlapping and zonesFor all call this with the same packed levels, so all
        // three use the same shrunk outline.
        return scaled(lake, config, fitOf(levels));
    }

    /**
     * Tries each size in turn, widest first, and returns the levels of the first that settles, or
     * {@link #NONE} levels when none does.
     */
    private static long workOutLevels(
        final LevelHeightAccessor level,
        final ChunkGenerator generator,
        final RandomState random,
        final Config config,
        final Lake lake
    ) {
        // A size that does not shrink the lake any further has already been tried.
        Lake last = null;
        // With radius 40 and minimum 10 the candidates are 40, 34, 28, 23.2, 18.8, 15.2 and 12,
        // then 10 for the last two fits. The identity test only catches scaled handing back the
        // unshrunk lake, as it does for every fit of a lake rolled at the minimum radius, so such
        // a lake is tried once. The first fit that settles wins, so a lake shrinks only as far as
        // its ground and biomes force.
        for (int fit = 0; fit < FACTORS.length; fit++) {
            final Lake candidate = scaled(lake, config, fit);
            if (candidate == last) {
                continue;
            }
            last = candidate;
            final long levels = levelsOf(level, generator, random, config, candidate, fit);
            if (surfaceOf(levels) != NONE) {
                return levels;
            }
        }
        return pack(NONE, NONE);
    }

    /**
     * Settles one size of the lake. Returns NONE levels when its biomes, its floors or its rock
     * rule it out.
     */
    private static long levelsOf(
        final LevelHeightAccessor level,
        final ChunkGenerator generator,
        final RandomState random,
        final Config config,
        final Lake lake,
        final int fit
    ) {
        // The biome check runs first, since it needs no noise columns.
        if (!inBiomes(generator, random, config, lake)) {
            return pack(NONE, NONE);
        }
        // The floors of the centre column; the water stands on one of them.
        final NoiseColumn middle = generator.m_214184_(lake.x(), lake.z(), level, random);
        final int[] floors = floors(middle, level.m_141937_(), level.m_151558_());
        if (floors.length == 0) {
            return pack(NONE, NONE);
        }

        // With lowest set, the water always stands on the bottom floor. Otherwise the hash picks
        // one of the floors, so different lakes over columns with several floors land at different
        // heights. Example: three floors and a remainder of 1 for hash >>> 7 pick the middle
        // floor.
        final int ground = config.lowest()
            ? floors[0]
            : floors[Math.floorMod(lake.hash() >>> 7, floors.length)];

        // The ceiling over the centre, lowered by the ring samples below.
        int ceiling = ceilingOver(middle, ground, level.m_151558_());

        // The centre needs enough rock under it for the bed and its shore.
        final int bed = config.depth() + config.shoreWidth() + BED_SPARE;
        // Example: depth 3 and shore width 4 give a bed of 9, so the centre needs 9 solid blocks
        // below its floor before any air.
        final int middleRock = rockUnder(middle, ground, level.m_141937_());
        if (middleRock < bed) {
            return pack(NONE, NONE);
        }

        /*
         * The water level is the lowest ground found on two rings around the centre, but no more
         * than dig below the centre's floor.
         */
        final int dig = Math.max(config.maxStep(), (int) (lake.radius() / 2.5));
        // Example: a radius of 30 gives 30 / 2.5 = 12, which beats a maxStep of 5. The water may
        // then sit up to 12 below the centre's floor, and ground for the ring samples is looked
        // for within 24 of that floor.
        int surface = ground;
        final int[] grounds = new int[RING_SAMPLES * 2];
        final int[] rocks = new int[RING_SAMPLES * 2];
        int count = 0;
        for (int ring = 0; ring < 2; ring++) {
            // The outer ring sits at 0.95 radius and the inner at 0.45. The inner ring is turned
            // by half a step, 22.5 degrees for eight samples, so its points fall between the outer
            // ones. A column with no ground near enough is skipped and adds nothing to the
            // surface, the ceiling or the rock checks.
            final double reach = lake.radius() * (ring == 0 ? 0.95 : 0.45);
            for (int i = 0; i < RING_SAMPLES; i++) {
                final double angle = Math.PI * 2 * i / RING_SAMPLES + ring * Math.PI / RING_SAMPLES;
                final int x = lake.x() + (int) Math.round(Math.cos(angle) * reach);
                final int z = lake.z() + (int) Math.round(Math.sin(angle) * reach);
                final NoiseColumn column = generator.m_214184_(x, z, level, random);
                final int rim = groundNear(column, ground, dig * 2);
                if (rim != NONE) {
                    rocks[count] = rockUnder(column, rim, level.m_141937_());
                    surface = Math.min(surface, rim);
                    ceiling = Math.min(ceiling, ceilingOver(column, rim, level.m_151558_()));
                    grounds[count++] = rim;
                }
            }
        }
        // Example: floor 70, ring grounds of 66, 72 and 61, and dig 12. The lowest is 61, which is
        // above the limit of 58, so the water settles at 61.
        surface = Math.max(surface, ground - dig);
        // After lowering to the water level, the centre and every sample must still keep enough rock.
        if (middleRock != Integer.MAX_VALUE && middleRock - (ground - surface) < bed) {
            return pack(NONE, NONE);
        }
        // Lowering the water digs ground - surface blocks into the centre, and it must still keep
        // bed blocks of rock. Example: rock 20, floor 70, water 61 and bed 9 leave 20 - 9 = 11,
        // which is enough. A sample above the water loses grounds[i] - surface blocks of rock; a
        // sample below it loses none.
        for (int i = 0; i < count; i++) {
            if (rocks[i] != Integer.MAX_VALUE && rocks[i] - Math.max(0, grounds[i] - surface) < bed) {
                return pack(NONE, NONE);
            }
        }

        // The ceiling is the lowest first non-air block over the centre and over every sample, so
        // later hill searches stop below the lowest roof near the lake.
        return pack(surface, ceiling, fit);
    }

    /** Solid tops with more than six blocks of air above them, lowest first, at most eight. */
    private static int[] floors(final NoiseColumn column, final int bottom, final int top) {
        // A top counts as a floor only when at least six air blocks stand above it. The search
        // then resumes past the block that ends that air run, so each open gap is counted once.
        // Only the lowest eight floors are kept, and an empty array means the column has no open
        // floor.
        final int[] found = new int[8];
        int count = 0;
        for (int y = bottom + 1; y < top - 1 && count < found.length; y++) {
            final BlockState state = column.m_183556_(y);
            if (state.m_60795_() || !column.m_183556_(y + 1).m_60795_()) {
                continue;
            }
            int air = y + 1;
            while (air < top && column.m_183556_(air).m_60795_()) {
                air++;
            }
            if (air - y > 6) {
                found[count++] = y;
            }
            y = air;
        }
        return Arrays.copyOf(found, count);
    }

    /** Whether the centre and rings reaching past the shore all lie in the configured biomes. */
    private static boolean inBiomes(
        final ChunkGenerator generator,
        final RandomState random,
        final Config config,
        final Lake lake
    ) {
        // Tests the centre first, then two rings. The outer ring, at the full reach past the
        // shore, beach and gap, has 48 points; the inner ring, at half that distance, has 24.
        // Example: reach 36 and shore width 4 give 36 + 4 + 8 + 12 = 60, which puts points 7.5
        // degrees apart on a 60-block ring. A single point outside the tag rejects this size,
        // which is why a smaller fit can pass where a wider one fails.
        if (!biomeAt(generator, random, config, lake.x(), lake.z())) {
            return false;
        }
        final double reach = lake.reach() + config.shoreWidth() + BEACH + BIOME_GAP;
        for (int ring = 0; ring < RING_POINTS.length; ring++) {
            final double radius = reach * (RING_POINTS.length - ring) / RING_POINTS.length;
            final int points = RING_POINTS[ring];
            for (int i = 0; i < points; i++) {
                final double angle = Math.PI * 2 * i / points;
                if (!biomeAt(generator, random, config, lake.x() + (int) Math.round(Math.cos(angle) * radius),
                    lake.z() + (int) Math.round(Math.sin(angle) * radius))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The biome is sampled at the QuartPos conversion of x and z, at a fixed y of 0, so only the
     * horizontal position decides the answer.
     */
    private static boolean biomeAt(
        final ChunkGenerator generator,
        final RandomState random,
        final Config config,
        final int x,
        final int z
    ) {
        return generator.m_62218_()
            .m_203407_(QuartPos.m_175400_(x), 0, QuartPos.m_175400_(z), random.m_224579_())
            .m_203656_(config.biomes());
    }

    /** Biome sample points per ring, outermost ring first. */
    private static final int[] RING_POINTS = { 48, 24 };

    /** Builds the lakes' water, shore and slopes in every column of the chunk. */
    private static void fill(
        final WorldGenLevel level,
        final RandomSource random,
        final Config config,
        final Lake lake,
        final List<Lake> group,
        final List<Lake> lower,
        final ChunkPos chunk,
        final int surface,
        final int ceiling
    ) {
        // Columns are sorted by their distance outside. Beyond shoreWidth + 8 they are left alone.
        // From shoreWidth up to that margin they are only sloped and raised, within the shore they
        // get shore bands, and inside the outline they get water. Columns inside a lower lake are
        // skipped before any of this, so that lake's own placement builds them. Any fluid in a
        // column, from DEEPEST below the water to maxStep above it, leaves the column as it is.
        final int shoreWidth = config.shoreWidth();
        // The structure boxes are fetched once for the chunk and reused for every column.
        final List<BoundingBox> structures = ClearSpotFilter.structureBoxes(level, chunk);
        final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int x = chunk.m_45604_(); x <= chunk.m_45608_(); x++) {
            for (int z = chunk.m_45605_(); z <= chunk.m_45609_(); z++) {
                double outside = outside(group, x, z);
                // Columns inside a lower lake belong to that lake.
                if (!lower.isEmpty() && outside(lower, x, z) < 0) {
                    continue;
                }
                if (outside >= shoreWidth + 8) {
                    continue;
                }
                pos.m_122178_(x, 0, z);
                // Past the shore the ground is only sloped and raised towards the bank.
                if (outside >= shoreWidth) {
                    if (hasFluid(level, pos, surface - DEEPEST, surface + config.maxStep())) {
                        continue;
                    }
                    slope(level, config, lake, pos, surface, outside, ceiling);
                    raise(level, lake, pos, surface, outside);
                    continue;
                }
                // Columns inside a structure are left alone; columns next to one get shore instead of water.
                final int nearStructure = ClearSpotFilter.distanceToBoxes(
                    structures,
                    x,
                    z,
                    surface - DEEPEST,
                    surface + config.maxStep(),
                    3
                );
                if (nearStructure == 0) {
                    continue;
                }
                if (hasFluid(level, pos, surface - DEEPEST, surface + config.maxStep())) {
                    continue;
                }
                // A positive distance from ClearSpotFilter turns a water column into a shore
                // column at distance 0, so structures within that range are bordered by shore
                // rather than water.
                if (outside < 0 && nearStructure > 0) {
                    outside = 0.0;
                }
                // Water columns receive how far inside they are, and shore columns their
                // whole-block distance out. slope runs before fillShoreColumn, so the shore is
                // laid on ground that has already been cut down.
                if (outside < 0) {
                    fillLakeColumn(level, random, config, pos, surface, ceiling, -outside);
                } else {
                    slope(level, config, lake, pos, surface, outside, ceiling);
                    fillShoreColumn(level, random, config, lake, pos, surface, ceiling, (int) outside);
                }
            }
        }
    }

    /**
     * Builds one column inside the lake: clears it above the water, fills the water, lays the
     * shore bands under it and a support skirt below them.
     */
    private static void fillLakeColumn(
        final WorldGenLevel level,
        final RandomSource random,
        final Config config,
        final BlockPos.MutableBlockPos pos,
        final int surface,
        final int ceiling,
        final double inside
    ) {
        // Ground is looked for from maxStep above the water down to DEEPEST below it. If none is
        // found but the block at the water level is solid, the column is solid from there to the
        // top of the search, so the top of that hill is used and cut away. If the hill reaches the
        // ceiling margin, the column is left alone. A column with no ground at all gets a plug
        // DEEPEST below the water.
        int ground = groundAt(level, pos, surface + config.maxStep(), surface - DEEPEST);
        if (ground == NONE && solidAt(level, pos, surface)) {
            ground = hillTop(level, pos, surface + 1, ceiling);

            if (ground == NONE) {
                return;
            }
        }
        if (ground == NONE) {
            ground = plug(level, random, config, pos, surface - DEEPEST);
        }

        // Depth starts at 1 on the edge and grows by 0.3 per block inside, up to the configured
        // depth. Example: 10 blocks inside gives 1 + 3 = 4, capped at a configured depth of 3.
        // bottom takes the lower of that and the ground, so where the ground lies deeper the water
        // fills down to it.
        final int depth = Math.max(1, Math.min(config.depth(), 1 + (int) (inside * 0.3)));
        final int bottom = Math.min(surface - depth, ground);
        // Clears from one above the ground down to one above the water, which removes a hill or
        // anything standing on the ground. clearTrunk then removes logs still standing higher up.
        for (int y = ground + 1; y > surface; y--) {
            clear(level, pos.m_142448_(y));
        }
        clearTrunk(level, pos, ground + 2);
        // Example: surface 62 and bottom 59 put fluid at 62, 61 and 60. The shore bands start at
        // bottom itself, one block per unit of width going down. Widths of 2 and 2 take 59 down to
        // 56 and leave y at 55, so the skirt starts under 56.
        for (int y = surface; y > bottom; y--) {
            level.m_7731_(pos.m_142448_(y), config.fluid().m_213972_(random, pos), 2);
        }
        // Only the top fluid block is checked, and it gets a tick only where a side neighbour is
        // air, so the fluid can update where a bank was cut open.
        flowIfOpen(level, pos.m_142448_(surface));
        int y = bottom;
        for (final ShoreLakeFeature.Shore shore : config.shores()) {
            for (int i = 0; i < shore.width(); i++, y--) {
                level.m_7731_(pos.m_142448_(y), shore.block().m_213972_(random, pos), 2);
            }
        }
        skirt(level, random, config, pos, y + 1);
    }

    /**
     * Fills the air under a column's lowest block with support blocks until solid ground is met,
     * at most {@link #SKIRT_DEPTH} deep.
     */
    private static void skirt(
        final WorldGenLevel level,
        final RandomSource random,
        final Config config,
        final BlockPos.MutableBlockPos pos,
        final int lowest
    ) {
        // Stops at the first solid block, so it only fills air under the column and never replaces
        // ground. The floor stays one above the world's bottom and at most 32 blocks down.
        // Example: lowest 56 fills 55 down to 24 at most. Each write goes to pos after the solid
        // check has moved it to the y being filled.
        final int floor = Math.max(level.m_141937_() + 1, lowest - SKIRT_DEPTH);
        for (int y = lowest - 1; y >= floor; y--) {
            if (solid(level.m_8055_(pos.m_142448_(y)))) {
                return;
            }
            level.m_7731_(pos, config.support().m_213972_(random, pos), 2);
        }
    }

    /**
     * Builds one shore column: brings it up to the bank level and lays the shore bands down from
     * its top, with a support skirt below.
     */
    private static void fillShoreColumn(
        final WorldGenLevel level,
        final RandomSource random,
        final Config config,
        final Lake lake,
        final BlockPos.MutableBlockPos pos,
        final int surface,
        final int ceiling,
        final int out
    ) {
        // The ground window here is maxStep on either side of the water. A column solid from the
        // water level to the top of that window is cut from its hill top down to one above the
        // water, and its ground is then taken as the water level. A column with no ground gets a
        // plug maxStep below the water.
        int ground = groundAt(level, pos, surface + config.maxStep(), surface - config.maxStep());
        if (ground == NONE && solidAt(level, pos, surface)) {
            final int hill = hillTop(level, pos, surface + 1, ceiling);

            if (hill == NONE) {
                return;
            }

            for (int y = hill + 1; y > surface; y--) {
                clear(level, pos.m_142448_(y));
            }

            ground = surface;
        }
        if (ground == NONE) {
            ground = plug(level, random, config, pos, surface - config.maxStep());
        }

        final int shoreWidth = config.shoreWidth();
        // Example: out 3 and steepness 0.65 give a bank of 62 - round(2 * 0.65) = 61 for water at
        // 62, so three blocks out the shore sits one block lower.
        final int bank = bank(lake, pos.m_123341_(), pos.m_123343_(), surface, out);

        // Ground below the bank is built up to it.
        for (int y = ground + 1; y <= bank; y++) {
            // Raised blocks take the band for the column's distance out, so low ground is built up
            // from the same block as its shore.
            level.m_7731_(pos.m_142448_(y), band(config, out).m_213972_(random, pos), 2);
        }

        // top is the higher of the existing ground and the bank, so ground above the bank is kept
        // here; slope has already cut it down to its limit.
        final int top = Math.max(ground, bank);

        // Shore bands from the top down, by distance from the water.
        for (int y = top; y > surface - shoreWidth; y--) {
            // distance is the larger of the column's distance out and its height above the water,
            // so the bands climb the bank just as they spread across it. Blocks whose distance
            // reaches the shore width are left unchanged. Example: widths 2 and 2, out 1 and water
            // at 62 give the first band from 59 up to 62. A block at 64 has distance 2 and takes
            // the second band.
            final int distance = Math.max(out, Math.max(0, y - surface));
            if (distance < shoreWidth) {
                if (y == top) {
                    // The block above the top is cleared only when the top itself gets a band, so
                    // nothing is left standing on the new shore.
                    clear(level, pos.m_142448_(top + 1));
                }
                level.m_7731_(pos.m_142448_(y), band(config, distance).m_213972_(random, pos), 2);
            }
        }

        // The skirt starts under the lower of the column's top and its lowest band, so air under a
        // raised or cut shore is filled.
        skirt(level, random, config, pos, Math.min(top, surface - shoreWidth + 1));
    }

    /** Cuts a column down to its sloped limit beside the lake, keeping its top block. */
    private static void slope(
        final WorldGenLevel level,
        final Config config,
        final Lake lake,
        final BlockPos.MutableBlockPos pos,
        final int surface,
        final double outside,
        final int ceiling
    ) {
        // limit rises with the distance from the water at the local steepness, plus the ripple.
        // Example: water 62, outside 6, steepness 0.8 and bump 0.5 give 62 + round(5.3) = 67.
        // Ground at 75 is then cleared from 76 down to 68, and its top block is set at 67. The
        // search starts ten blocks above the top of the step range, and a column still solid there
        // is followed up to its hill top.
        final int x = pos.m_123341_();
        final int z = pos.m_123343_();
        final int limit = surface + (int) Math.round(Math.max(0, outside) * steepness(lake, x, z) + bump(lake, x, z));

        final int high = surface + config.maxStep() + 8 + 2;
        int ground = groundAt(level, pos, high, limit);
        // A column still solid at the top of the search is followed up to its hill top.
        if (ground == NONE && solidAt(level, pos, high)) {
            ground = hillTop(level, pos, high + 1, ceiling);
        }

        if (ground == NONE || ground <= limit) {
            return;
        }

        // The top block is read before clearing, so the lowered column keeps its own surface
        // block.
        final BlockState top = level.m_8055_(pos.m_142448_(ground));

        clear(level, pos.m_142448_(ground + 1));

        for (int y = ground; y > limit; y--) {
            clear(level, pos.m_142448_(y));
        }

        level.m_7731_(pos.m_142448_(limit), top, 2);
    }

    /** The bank level {@code out} blocks from the water, falling with the local steepness. */
    private static int bank(final Lake lake, final int x, final int z, final int surface, final double out) {
        // Falls at the local steepness for each block out past the first, rounded, so an out of 0
        // or 1 gives the water level itself. Shore columns and raise both use it, so the built-up
        // shore and the raised ground meet at the same level.
        return surface - (int) Math.round(Math.max(0.0, out - 1) * steepness(lake, x, z));
    }

    /** Raises ground lying up to {@link #RAISE} blocks below the bank up to the bank level. */
    private static void raise(
        final WorldGenLevel level,
        final Lake lake,
        final BlockPos.MutableBlockPos pos,
        final int surface,
        final double outside
    ) {
        // The search runs from the bank down to five blocks below it, since the lower bound of
        // groundAt is exclusive. Ground deeper than that, or already at or above the bank, is
        // left. Example: bank 60 and ground 57 set 57, 58 and 59 to the block under the old top,
        // if that block is solid, and put the old top at 60.
        final int bank = bank(lake, pos.m_123341_(), pos.m_123343_(), surface, outside);

        final int ground = groundAt(level, pos, bank, bank - RAISE);

        if (ground == NONE || ground >= bank) {
            return;
        }

        final BlockState top = level.m_8055_(pos.m_142448_(ground));
        final BlockState under = level.m_8055_(pos.m_142448_(ground - 1));
        final BlockState fill = solid(under) ? under : top;
        for (int y = ground; y < bank; y++) {
            level.m_7731_(pos.m_142448_(y), fill, 2);
        }
        level.m_7731_(pos.m_142448_(bank), top, 2);
    }

    /** The slope of the bank at {@code (x, z)}: a slow wave over the lake's phases. */
    private static double steepness(final Lake lake, final int x, final int z) {
        // The two terms are weighted 0.6 and 0.4, so the wave stays between -1 and 1 and the
        // steepness between 0.3 and 1.0 blocks of rise per block out. The low frequencies make it
        // change over tens of blocks, so neighbouring columns get nearly the same slope.
        final double wave = 0.6 * Math.sin(x * 0.09 + lake.phaseA()) * Math.cos(z * 0.08 + lake.phaseB())
            + 0.4 * Math.sin((x - z) * 0.05 + lake.phaseB());
        return 0.65 + 0.35 * wave;
    }

    /** A small ripple added to the sloped limit so the bank is not smooth. */
    private static double bump(final Lake lake, final int x, final int z) {
        // Ranges from -1.2 to 1.2 and is added before rounding, so it moves the slope limit by a
        // block or two at most.
        return 1.2 * Math.sin(x * 0.61 + lake.phaseB()) * Math.cos(z * 0.53 + lake.phaseA());
    }

    /**
     * The highest solid block with a non-solid one above it, searched from {@code high} down to
     * above {@code low}, or {@link #NONE}.
     */
    private static int groundAt(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final int high, final int low) {
        // The top of the search is clamped to two below the world's top so that y + 1 stays inside
        // the world. The search stops above the higher of low and the bottom, so low itself is
        // never returned. Above-ground is open in the sense of solid, so fluid and the excluded
        // tags count as open.
        for (int y = Math.min(high, level.m_151558_() - 2); y > Math.max(low, level.m_141937_()); y--) {
            if (solid(level.m_8055_(pos.m_142448_(y))) && !solid(level.m_8055_(pos.m_142448_(y + 1)))) {
                return y;
            }
        }
        return NONE;
    }

    /** The shore block at a distance into the bands; the last band past them all. */
    private static BlockStateProvider band(final Config config, final int distance) {
        // Walks the bands in order, subtracting each width. Example: widths 2 and 3 give the first
        // band for distances 0 and 1 and the second for 2 to 4. Distances of 5 and beyond also get
        // the second, the last band.
        int remaining = distance;
        for (final ShoreLakeFeature.Shore shore : config.shores()) {
            if (remaining < shore.width()) {
                return shore.block();
            }
            remaining -= shore.width();
        }
        return config.shores().get(config.shores().size() - 1).block();
    }

    /**
     * Passes the block to ShoreLakeFeature.clear, so this feature clears blocks the same way that
     * one does.
     */
    private static void clear(final WorldGenLevel level, final BlockPos pos) {
        ShoreLakeFeature.clear(level, pos);
    }

    /**
     * The top of the solid run starting at {@code from}, searched below the ceiling less
     * {@link #CEILING_GAP}, or {@link #NONE} when the run does not end there.
     */
    private static int hillTop(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final int from, final int ceiling) {
        // Searches upward from from and returns the block under the first non-solid one. The limit
        // is three under the ceiling or one under the world's top, whichever is lower. With a
        // ceiling of 80 the last y tried is 76, and a run still solid there returns NONE, so the
        // caller leaves the column alone.
        for (int y = from; y < Math.min(ceiling - CEILING_GAP, level.m_151558_() - 1); y++) {
            if (!solid(level.m_8055_(pos.m_142448_(y)))) {
                return y - 1;
            }
        }
        return NONE;
    }

    private static boolean solidAt(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final int y) {
        return solid(level.m_8055_(pos.m_142448_(y)));
    }

    /** Whether any block of the column between {@code low} and {@code high} holds fluid. */
    private static boolean hasFluid(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final int low, final int high) {
        // Both ends are inclusive and clamped to the world's height range, and any non-empty fluid
        // state counts.
        for (int y = Math.max(low, level.m_141937_()); y <= Math.min(high, level.m_151558_() - 1); y++) {
            if (!level.m_8055_(pos.m_142448_(y)).m_60819_().m_76178_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stacks up to {@link #PLUG} support blocks down from {@code top} where there is air or fluid,
     * and returns {@code top} as the column's ground.
     */
    private static int plug(
        final WorldGenLevel level,
        final RandomSource random,
        final Config config,
        final BlockPos.MutableBlockPos pos,
        final int top
    ) {
        // Each step moves pos to y and places support there while the block is air or holds fluid.
        // It stops at the first other block or after PLUG blocks. top is returned whatever was
        // placed, so the caller treats the column as having ground there. Example: top 46 with air
        // down to 40 fills 46 down to 43.
        int y = top;
        while (y > top - PLUG && (level.m_8055_(pos.m_142448_(y)).m_60795_() || !level.m_8055_(pos).m_60819_().m_76178_())) {
            level.m_7731_(pos, config.support().m_213972_(random, pos), 2);
            y--;
        }
        return top;
    }

    /** Schedules a fluid tick where the fluid at {@code pos} has air beside it, so it can flow. */
    private static void flowIfOpen(final WorldGenLevel level, final BlockPos pos) {
        // Schedules the tick on the fluid's own type with a delay of 0 and stops at the first open
        // side, so a block is scheduled at most once.
        final FluidState fluid = level.m_6425_(pos);
        if (!fluid.m_76178_()) {
            for (final Direction side : Direction.Plane.HORIZONTAL) {
                if (level.m_8055_(pos.m_121945_(side)).m_60795_()) {
                    level.m_186469_(pos, fluid.m_76152_(), 0);
                    return;
                }
            }
        }
    }

    /** Ground a lake can sit on: not air, not replaceable, without fluid, and no log or leaves. */
    private static boolean solid(final BlockState state) {
        // A block holding any fluid fails this test, so groundAt, hillTop and skirt never take a
        // fluid block for ground.
        return !state.m_60795_() && !state.m_247087_() && state.m_60819_().m_76178_()
            && !state.m_204336_(BlockTags.f_13106_)
            && !state.m_204336_(BlockTags.f_13035_);
    }

    /** Removes the logs standing in a column from {@code from} upwards. */
    private static void clearTrunk(final WorldGenLevel level, final BlockPos.MutableBlockPos pos, final int from) {
        // Stops at the first block outside the tag, so only the unbroken run from from upward is
        // removed. fillLakeColumn passes ground + 2, just above the block it cleared at ground +
        // 1.
        for (int y = from; y < level.m_151558_(); y++) {
            final BlockState state = level.m_8055_(pos.m_142448_(y));
            if (!state.m_204336_(BlockTags.f_13106_)) {
                return;
            }
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    /*
     * Geometry and noise
     */

    /** A lake's outline: a wobbling circle with up to two lobes. */
    private record Lake(
        int x,
        int z,
        double radius,
        double[] lobes,
        double phaseA,
        double phaseB,
        long hash
    ) {
        /**
         * The distance outside is the smallest over the body and each lobe, so the outline is
         * their union. Negative values measure how deep inside the point lies.
         */
        double outside(final int px, final int pz) {
            double best = edge(px - this.x, pz - this.z, this.radius);
            for (int i = 0; i < this.lobes.length; i += 3) {
                best = Math.min(best, edge(px - this.x - this.lobes[i], pz - this.z - this.lobes[i + 1], this.lobes[i + 2]));
            }
            return best;
        }

        /**
         * Size is scaled by up to 12 percent in a three-fold wave and up to 7 percent in a
         * five-fold wave around the centre, so the edge lies between 0.81 and 1.19 of size.
         * Example: size 20 with both sines at zero puts a point 25 blocks out at 5 outside.
         */
        private double edge(final double dx, final double dz, final double size) {
            final double angle = Math.atan2(dz, dx);
            final double wobble = size * (1.0 + 0.12 * Math.sin(angle * 3.0 + this.phaseA) + 0.07 * Math.sin(angle * 5.0 + this.phaseB));
            return Math.sqrt(dx * dx + dz * dz) - wobble;
        }

        /**
         * 1.2 times the body radius, or a lobe's offset plus 1.2 times its size, bounds the
         * outline, since the wobble never goes past 1.19. yields, touches, overlapping and
         * zonesFor all use this bound rather than the exact edge.
         */
        double reach() {
            double reach = this.radius * 1.2;
            for (int i = 0; i < this.lobes.length; i += 3) {
                reach = Math.max(reach, Math.hypot(this.lobes[i], this.lobes[i + 1]) + this.lobes[i + 2] * 1.2);
            }
            return reach;
        }
    }

    /**
     * Multiplies each cell coordinate by its own constant and xors both into the salt. Three
     * shift-xor steps and two multiplies then mix the result, so neighbouring cells get unrelated
     * hashes, while the same salt and cell always give the same hash.
     */
    private static long hash(final long salt, final int cx, final int cz) {
        long h = salt ^ cx * 7146057691288625177L ^ cz * 2232777461L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        return h ^ h >>> 33;
    }

    /**
     * Folds the high bits down once, then keeps the top 53 bits as a fraction of 2 to the 53,
     * which gives values from 0 up to but not including 1. Callers make further rolls by
     * multiplying the hash by a constant before calling this.
     */
    private static double unit(long value) {
        value ^= value >>> 31;
        return (value >>> 11) * 0x1.0p-53;
    }

    /** A neighbouring lake and its water level. */
    private record Near(Lake lake, int surface) {}

    /**
     * As a record, its equals and hashCode follow its components. overlapping uses equals to
     * recognise the lake's own configuration, and levels uses hashCode in its cache key.
     */
    public record Config(
        int cellSize,
        double chance,
        int minRadius,
        int maxRadius,
        int depth,
        int maxStep,
        boolean lowest,
        TagKey<Biome> biomes,
        int seed,
        BlockStateProvider fluid,
        List<ShoreLakeFeature.Shore> shores,
        BlockStateProvider support
    ) implements FeatureConfiguration {
        /**
         * The codec bounds cells to 32 to 1024 blocks, radii to 3 to 128, and depth and max_step
         * to 1 to 16. When left out, max_step defaults to 5, lowest to false and seed to 0, and
         * support falls back to a simple provider of Blocks.f_50069_.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(32, 1024).fieldOf("cell_size").forGetter(Config::cellSize),
            Codec.doubleRange(0.0, 1.0).fieldOf("chance").forGetter(Config::chance),
            Codec.intRange(3, 128).fieldOf("min_radius").forGetter(Config::minRadius),
            Codec.intRange(3, 128).fieldOf("max_radius").forGetter(Config::maxRadius),
            Codec.intRange(1, 16).fieldOf("depth").forGetter(Config::depth),
            Codec.intRange(1, 16).optionalFieldOf("max_step", 5).forGetter(Config::maxStep),
            Codec.BOOL.optionalFieldOf("lowest", false).forGetter(Config::lowest),
            TagKey.m_203877_(Registries.f_256952_).fieldOf("biomes").forGetter(Config::biomes),
            Codec.INT.optionalFieldOf("seed", 0).forGetter(Config::seed),
            BlockStateProvider.f_68747_.fieldOf("fluid").forGetter(Config::fluid),
            ExtraCodecs.m_144637_(ShoreLakeFeature.Shore.CODEC.listOf()).fieldOf("shores").forGetter(Config::shores),
            BlockStateProvider.f_68747_.optionalFieldOf("support", BlockStateProvider.m_191382_(Blocks.f_50069_)).forGetter(Config::support)
        ).apply(instance, Config::new));

        /** The total width of all shore bands. */
        int shoreWidth() {
            // Summed again on every call rather than stored. Example: bands of widths 2 and 3 give
            // 5, so shore columns run from the outline out to 5 blocks, and sloping continues up
            // to just under 13.
            int width = 0;
            for (final ShoreLakeFeature.Shore shore : this.shores) {
                width += shore.width();
            }
            return width;
        }
    }
}
