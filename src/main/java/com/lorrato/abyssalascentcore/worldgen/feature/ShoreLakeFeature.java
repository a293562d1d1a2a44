/*
 * Carves a lake with layered shore bands into a floor found in the chunk's centre column. The
 * place method picks a random floor level there and builds a lobed outline. It then runs the
 * cell-lake, cave-border and survey checks in turn, and writes no block until all of them pass.
 * The survey fills one flat array of floor heights, indexed by offset from the chunk centre, and
 * returns a single water level. The write loop reads that same array, so every lake and shore
 * column is set relative to the floors already found. Signed outline distance drives every step:
 * negative is water, zero up to the shore width is a band, and anything further is left untouched.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * Places an irregular lake with layered shore bands on a floor in the chunk's centre column.
 *
 * <p>The lake is declined where a cell lake claims the spot, where its outline would straddle a
 * cave-biome border, where the surveyed columns hold fluid or have no floor in reach, where the
 * floor under the lake rises more than {@code max_step} above the shore, and where the ground
 * under the water and shore is not solid.
 *
 * <p>Shore blocks key on distance from the waterline, so they follow the ground up the slope
 * rather than forming one horizontal blob.
 */
public final class ShoreLakeFeature extends Feature<ShoreLakeFeature.Config> {
    /**
     * How far the outline and its shore may reach from the chunk centre, in blocks; also the
     * half-size of the survey square.
     */
    private static final int REACH = 23;

    /** Sentinel for {@link #floorTop} and {@link #survey} - 0 is a real level underground. */
    private static final int NO_FLOOR = Integer.MIN_VALUE;

    /** Biomes counted as cave for the border check. */
    private static final TagKey<Biome> CAVE_BIOMES = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("abyssal_ascent", "radmagstoric/cave_biomes"));

    /** Extra margin past the shore that the cave-border check also samples. */
    private static final int CAVE_GAP = 4;

    /** Spacing of the border samples. */
    private static final int CAVE_STEP = 3;

    /** Extra solid blocks required below the water and the shore bands. */
    private static final int BED_SPARE = 2;

    /** The tallest plant the shore clears above a cleared block. */
    private static final int PLANT_HEIGHT = 3;

    public ShoreLakeFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        Config config = context.m_159778_();
        RandomSource rng = context.m_225041_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        int cx = chunk.m_151390_();
        int cz = chunk.m_151393_();
        if (inCellLake(level, context, chunk, cx, cz)) return false; // the spot is claimed
        // Every solid-to-open transition from the world bottom up is a candidate, so the lake may
        // sit on the surface or on any cave floor in that column.
        List<Integer> middles = floors(level, cx, cz);
        if (middles.isEmpty()) return false; // no floor in the centre column
        int middle = middles.get(rng.m_188503_(middles.size())); // a random floor level of the centre column

        int shore = config.shoreWidth();
        // Example: bands of widths 2 and 3 give shore 5 and maxReach 18.
        int maxReach = REACH - shore; // the outline plus its shore stays inside the reach
        // Lobe rims wobble outward by up to 19 percent (0.12 + 0.07), so the radius is capped at
        // maxReach / 1.2; with maxReach 18 the cap is 15, and 15 × 1.19 = 17.85 still fits.
        int radius = Math.min(config.radius().m_214085_(rng), (int) (maxReach / 1.2));
        // config.lobes() is the most extra lobes allowed; the main lobe is always present.
        Outline outline = Outline.random(rng, radius, config.lobes(), maxReach);
        if (crossesCaveBorder(level, outline, cx, cz, middle, shore)) return false; // the lake would straddle a cave-biome border

        // Small lakes stay shallow. A configured depth of 6 with radius 9 gives min(6, 1 + 3) = 4,
        // and radius 2 gives 1.
        int depth = Math.max(1, Math.min(config.depth(), 1 + radius / 3));
        // survey the floor under the outline and its shore and settle one water level for all of it;
        // no lake forms if any column holds fluid, lacks a floor or lacks solid ground below
        int side = REACH * 2 + 1;
        // A flat 47 × 47 grid. Only columns inside the shore rim are written; the rest stay 0 and
        // are never read, because the write loop applies the same rim test.
        int[] floors = new int[side * side];
        int surface = survey(level, config, outline, cx, cz, middle, depth, shore, floors);
        if (surface == NO_FLOOR) return false;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // The same square and rim test as the survey, so each floor read here was set there.
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                double out = outline.outside(dx, dz);
                if (out >= shore) continue; // beyond the shore rim: untouched
                // Row-major index: dx = -23, dz = -23 maps to 0, and the centre maps to 23 × 47 +
                // 23 = 1104.
                int floor = floors[(dx + REACH) * side + dz + REACH];
                // The y value is only a placeholder; the fill methods set the height of each block
                // they touch.
                pos.m_122178_(cx + dx, 0, cz + dz);
                // Inside the rim, -out is how far in the column lies and sets the water depth. On
                // the rim, out is truncated to a ring index, so 0 ≤ out < 1 becomes ring 0, next
                // to the water.
                if (out < 0.0) fillLake(level, config, rng, pos, surface, floor, -out, depth);
                else fillShore(level, config, rng, pos, surface, floor, (int) out);
            }
        }
        return true;
    }

    /**
     * Whether any sample within the outline, its shore and {@link #CAVE_GAP} beyond lies on the
     * other side of a cave-biome border from the lake centre.
     */
    private static boolean crossesCaveBorder(WorldGenLevel level, Outline outline,
            int cx, int cz, int middle, int shore) {
        // The biome at the chosen floor height in the centre column decides which side of the
        // border the lake belongs to.
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(cx, middle, cz);
        boolean inside = level.m_204166_(pos).m_203656_(CAVE_BIOMES);
        // A coarse grid every CAVE_STEP blocks keeps the number of biome lookups low.
        for (int dx = -REACH; dx <= REACH; dx += CAVE_STEP) {
            for (int dz = -REACH; dz <= REACH; dz += CAVE_STEP) {
                // Only samples within the shore plus CAVE_GAP count; with shore 5 that is anything
                // less than 9 blocks outside the outline.
                if (outline.outside(dx, dz) >= shore + CAVE_GAP) continue;
                // Every sample is taken at the centre floor height, so a border found only above
                // or below that level goes unnoticed.
                if (level.m_204166_(pos.m_122178_(cx + dx, middle, cz + dz))
                        .m_203656_(CAVE_BIOMES) != inside) return true;
            }
        }
        return false;
    }

    /** Whether a cell lake zone lies closer than {@link #REACH} to the chunk centre. */
    private static boolean inCellLake(WorldGenLevel level, FeaturePlaceContext<Config> context,
            ChunkPos chunk, int cx, int cz) {
        // The level's chunk source supplies the random state that CellLakeFeature uses to lay out
        // its zones.
        RandomState random = level.m_6018_().m_7726_().m_214994_();
        for (StructureMask.Zone zone : CellLakeFeature.zonesFor(level.m_9598_(),
                level.m_7328_(), chunk, context.m_159775_(), random, level, REACH)) {
            // One zone within REACH of the centre column is enough to decline the lake.
            if (zone.distance(cx, cz) < REACH) return true;
        }
        return false;
    }

    /**
     * Surveys every column under the outline and its shore, stores each floor in {@code tops} and
     * returns the water level: the lowest shore floor. Returns {@link #NO_FLOOR} if a column holds
     * fluid, has no floor, a lake floor rises more than {@code max_step} above the water level, or
     * the ground below is not solid.
     */
    private static int survey(WorldGenLevel level, Config config, Outline outline,
            int cx, int cz, int middle, int depth, int shore, int[] tops) {
        int side = REACH * 2 + 1;
        // scan window around the chosen floor
        int low = middle - config.maxStep() - depth;
        int high = middle + config.maxStep() + 1;
        // Sentinels: if lowest stays at MAX_VALUE, no shore column was surveyed.
        int lowest = Integer.MAX_VALUE;
        int highest = Integer.MIN_VALUE;
        int step = config.maxStep();
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                double out = outline.outside(dx, dz);
                if (out >= shore) continue;
                int x = cx + dx;
                int z = cz + dz;
                // existing fluid in the column: no lake
                if (hasFluid(level, x, z, low, high)) return NO_FLOOR;
                int top = floorTop(level, x, z, low, high);
                if (top == NO_FLOOR) return NO_FLOOR; // no floor to stand the water on
                // Stored before the step test, so the write loop needs no second floor scan.
                tops[(dx + REACH) * side + dz + REACH] = top;
                // shore columns set the water line; lake floors may rise at most maxStep above it
                if (out >= 0.0) lowest = Math.min(lowest, top);
                else highest = Math.max(highest, top);
            }
        }
        // Example: the lowest shore floor is 40 and maxStep is 4, so lake floors up to 44 pass and
        // 45 declines.
        if (lowest == Integer.MAX_VALUE || highest - lowest > step) return NO_FLOOR;
        // every column must be solid from its floor down past the water and the shore bands, plus BED_SPARE
        int support = lowest - depth - shore - BED_SPARE;
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                double out = outline.outside(dx, dz);
                if (out >= shore) continue;
                int top = tops[(dx + REACH) * side + dz + REACH];
                // a lake floor must lie no deeper than the water and band stack written over it
                if (out < 0.0 && top < lowest - waterDepth(-out, depth) - shore) return NO_FLOOR;
                // The check starts at the lower of the column's own floor and the water level, so
                // a floor above the water is only checked from the water level down.
                if (!solidDown(level, cx + dx, cz + dz, Math.min(top, lowest), support)) return NO_FLOOR;
            }
        }
        // The lowest shore floor becomes the water surface, so no shore column sits below the
        // water.
        return lowest;
    }

    /** Whether no block from {@code top} down to {@code low} (or the world bottom) is open. */
    private static boolean solidDown(WorldGenLevel level, int x, int z, int top, int low) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        // The lower bound is clamped to the world bottom, so a column near the bottom passes with
        // fewer solid blocks than support asks for.
        for (int y = top; y >= Math.max(low, level.m_141937_()); y--) {
            if (open(level.m_8055_(pos.m_142448_(y)))) return false;
        }
        return true;
    }

    /** The water depth of a column that lies inside blocks within the rim, capped at maxDepth. */
    private static int waterDepth(double inside, int maxDepth) {
        return Math.max(1, Math.min(maxDepth, (int) Math.round(inside * 0.7)));
    }

    /**
     * Writes one water column. It clears above the surface, fills water to a depth scaled by how
     * far inside the rim the column lies, then stacks every shore band under the water.
     */
    private static void fillLake(WorldGenLevel level, Config config, RandomSource rng,
            BlockPos.MutableBlockPos pos, int surface, int floor, double inside, int maxDepth) {
        // Depth tapers toward the rim. With inside 4.3, round(3.01) = 3. With inside 0.5 the
        // result rounds to 0 and is raised to 1. maxDepth caps both.
        int depth = waterDepth(inside, maxDepth);
        // clear everything above the water line, then fill the water and lay the shore bands under it
        for (int y = Math.max(floor, surface) + 1; y > surface; y--) clear(level, pos.m_142448_(y));
        for (int y = surface; y > surface - depth; y--) {
            level.m_7731_(pos.m_142448_(y), config.fluid().m_213972_(rng, pos), 2);
        }
        // The bands go directly under the lowest water block in listed order, each band width
        // blocks thick, so the stack is shoreWidth deep.
        int y = surface - depth;
        for (Shore shore : config.shores()) {
            for (int i = 0; i < shore.width(); i++, y--) {
                level.m_7731_(pos.m_142448_(y), shore.block().m_213972_(rng, pos), 2);
            }
        }
    }

    /**
     * out is the ring index outside the rim. Each block's band is the larger of that ring and its
     * height above the water, so bands follow a slope.
     */
    private static void fillShore(WorldGenLevel level, Config config, RandomSource rng,
            BlockPos.MutableBlockPos pos, int surface, int floor, int out) {
        int width = config.shoreWidth();
        // from the floor down to the bottom of the shore bands
        for (int y = floor; y > surface - width; y--) {
            // above the waterline, height counts as distance from the water too
            int distance = Math.max(out, Math.max(0, y - surface));
            // Blocks high above the water are skipped. With floor 47 and width 5, heights 47 to 45
            // are left alone and 44 gets band 4.
            if (distance < width) {
                // The block above the floor is cleared only when the floor block itself takes a
                // band.
                if (y == floor) clear(level, pos.m_142448_(floor + 1)); // clear whatever stands on the top shore block
                level.m_7731_(pos.m_142448_(y), band(config, distance).m_213972_(rng, pos), 2);
            }
        }
    }

    private static boolean hasFluid(WorldGenLevel level, int x, int z, int low, int high) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        // Bounds are inclusive and clamped to the build height. Waterlogged blocks also hold fluid
        // and count here.
        for (int y = Math.max(low, level.m_141937_()); y <= Math.min(high, level.m_151558_() - 1); y++) {
            if (!level.m_8055_(pos.m_142448_(y)).m_60819_().m_76178_()) return true;
        }
        return false;
    }

    /**
     * Example: bands of widths 2 and 3. Distances 0 and 1 give the first band, 2 to 4 the second,
     * and anything larger falls back to the outermost band.
     */
    private static BlockStateProvider band(Config config, int distance) {
        for (Shore shore : config.shores()) {
            if (distance < shore.width()) return shore.block();
            distance -= shore.width();
        }
        return config.shores().get(config.shores().size() - 1).block();
    }

    /** Sets the block to air unless it already is, then clears plants standing above it. */
    static void clear(WorldGenLevel level, BlockPos pos) {
        if (!level.m_8055_(pos).m_60795_()) level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
        clearPlantsOn(level, pos);
    }

    /** Clears up to {@link #PLANT_HEIGHT} plant blocks stacked above {@code pos}, bottom first. */
    public static void clearPlantsOn(WorldGenLevel level, BlockPos pos) {
        // A mutable copy, so the caller's pos is never moved.
        BlockPos.MutableBlockPos up = pos.m_122032_();
        for (int i = 0; i < PLANT_HEIGHT; i++) {
            // The position moves up before each read, so pos itself is never cleared here, only
            // what stands above it.
            BlockState state = level.m_8055_(up.m_122184_(0, 1, 0));
            // Stops at the first non-plant, so nothing above a solid block is touched.
            if (!plant(state)) return;
            level.m_7731_(up, Blocks.f_50016_.m_49966_(), 2);
        }
    }

    private static boolean plant(BlockState state) {
        // Blocks that hold fluid, such as waterlogged plants, never count as plants and are left
        // standing.
        return !state.m_60795_() && state.m_60819_().m_76178_() &&
                (state.m_60734_() instanceof DoublePlantBlock || state.m_247087_() || !state.m_280555_());
    }

    /** Every level where a solid block has open space above it, bottom first. */
    private static List<Integer> floors(WorldGenLevel level, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        List<Integer> floors = new ArrayList<>();
        // The world-bottom block seeds the state because the loop compares each block with the one
        // below it.
        boolean solid = !open(level.m_8055_(pos.m_142448_(level.m_141937_())));
        for (int y = level.m_141937_() + 1; y < level.m_151558_(); y++) {
            boolean next = !open(level.m_8055_(pos.m_142448_(y)));
            // A floor is the top block of a solid run. Example: solid at 10 and 11, open at 12,
            // gives floor 11. A solid block at the build top records no floor.
            if (solid && !next) floors.add(y - 1);
            solid = next;
        }
        return floors;
    }

    /** The topmost floor between {@code low} and {@code high} at this spot, or {@link #NO_FLOOR}. */
    private static int floorTop(WorldGenLevel level, int x, int z, int low, int high) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        low = Math.max(low, level.m_141937_());
        high = Math.min(high, level.m_151558_() - 1);
        // Scans top down so the first match is the highest floor; starting at high - 1 keeps the
        // open block above within the window.
        for (int y = high - 1; y > low; y--) {
            if (!open(level.m_8055_(pos.m_142448_(y))) && open(level.m_8055_(pos.m_142448_(y + 1)))) {
                return y;
            }
        }
        return NO_FLOOR;
    }

    private static boolean open(BlockState state) {
        // Water and other fluid-holding blocks are not open, so in these scans a water surface
        // counts as a floor. Only survey's fluid check keeps lakes off it.
        return state.m_60795_() || (state.m_247087_() && state.m_60819_().m_76178_());
    }

    /**
     * A lobe: a disc with a wobbly rim. The wobble is two sines of the angle, so the perimeter
     * reads as a natural puddle rather than a circle - no per-column noise that could speckle.
     */
    private record Lobe(double x, double z, double radius, double phaseA, double phaseB) {
        /**
         * Returns the radial distance from the lobe centre minus the wobbling rim radius, negative
         * inside. It is not the true distance to the rim.
         */
        double outside(int dx, int dz) {
            double ox = dx - x;
            double oz = dz - z;
            double angle = Math.atan2(oz, ox);
            // Example: radius 10 gives a rim between 8.1 and 11.9, depending on the angle.
            double edge = radius * (1.0 + 0.12 * Math.sin(3.0 * angle + phaseA)
                    + 0.07 * Math.sin(5.0 * angle + phaseB));
            return Math.sqrt(ox * ox + oz * oz) - edge;
        }
    }

    /**
     * The lake is the union of lobes: a main body with optional extra lobes around it. Outline
     * distance is the minimum over lobes, negative inside the lake.
     */
    private record Outline(List<Lobe> lobes) {
        static Outline random(RandomSource rng, int radius, int maxExtra, int maxReach) {
            List<Lobe> lobes = new ArrayList<>();
            // The main lobe sits at the centre with the full radius; the two random phases vary
            // its wobble from lake to lake.
            lobes.add(new Lobe(0, 0, radius, rng.m_188500_() * Math.PI * 2, rng.m_188500_() * Math.PI * 2));
            // 0 to maxExtra extra lobes
            int extra = maxExtra == 0 ? 0 : rng.m_188503_(maxExtra + 1);
            for (int i = 0; i < extra; i++) {
                // Extra lobes span 40 to 80 percent of the main radius.
                double r = radius * (0.4 + 0.4 * rng.m_188500_());
                // The cap keeps the lobe's widest rim (r × 1.2) inside maxReach. Example: radius
                // 15, r 9, maxReach 18 caps the offset at 18 - 10.8 = 7.2.
                double offset = Math.min(radius * (0.5 + 0.5 * rng.m_188500_()), maxReach - r * 1.2); // keep the lobe inside the reach
                // A lobe too large to fit is dropped, so the lake can end up with fewer extra
                // lobes than were rolled.
                if (offset <= 0) continue;
                double angle = rng.m_188500_() * Math.PI * 2;
                lobes.add(new Lobe(Math.cos(angle) * offset, Math.sin(angle) * offset, r,
                        rng.m_188500_() * Math.PI * 2, rng.m_188500_() * Math.PI * 2));
            }
            return new Outline(lobes);
        }

        double outside(int dx, int dz) {
            double distance = Double.MAX_VALUE;
            // Taking the minimum over lobes makes the outline their union: a column is inside if
            // it is inside any lobe.
            for (Lobe lobe : lobes) distance = Math.min(distance, lobe.outside(dx, dz));
            return distance;
        }
    }

    /**
     * One shore band: the block provider and how many blocks thick the band is, from 1 to 8.
     */
    public record Shore(BlockStateProvider block, int width) {
        public static final Codec<Shore> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockStateProvider.f_68747_.fieldOf("block").forGetter(Shore::block),
                Codec.intRange(1, 8).fieldOf("width").forGetter(Shore::width)
        ).apply(i, Shore::new));
    }

    /**
     * Lake settings. The shore bands are listed from the waterline outward; the shore width is
     * the sum of their widths.
     */
    public record Config(BlockStateProvider fluid, IntProvider radius, int depth, int lobes, int maxStep,
                         List<Shore> shores) implements FeatureConfiguration {
        /**
         * The radius provider must stay within 2 to 22. lobes defaults to 2 and max_step to 4 when
         * absent.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockStateProvider.f_68747_.fieldOf("fluid").forGetter(Config::fluid),
                IntProvider.m_146545_(2, 22).fieldOf("radius").forGetter(Config::radius),
                Codec.intRange(1, 12).fieldOf("depth").forGetter(Config::depth),
                Codec.intRange(0, 4).optionalFieldOf("lobes", 2).forGetter(Config::lobes),
                Codec.intRange(1, 12).optionalFieldOf("max_step", 4).forGetter(Config::maxStep),
                ExtraCodecs.m_144637_(Shore.CODEC.listOf()).fieldOf("shores").forGetter(Config::shores)
        ).apply(i, Config::new));

        /**
         * The total thickness of all bands, used both as the rim width outside the water and as
         * the depth of the band stack under it.
         */
        int shoreWidth() {
            int width = 0;
            for (Shore shore : shores) width += shore.width();
            return width;
        }
    }
}
