/*
 * Builds a rock pillar in a chunk's middle column. It finds a random tall air gap in that column
 * and rejects the placement if the gap is too tall, near a cell lake zone or above fluid. It then
 * writes layers from two below the gap floor to two above its roof, and each layer's radius eases
 * from full at the ends down to `waist` × radius in the middle, with an angular wobble. A final
 * pass extends each solid end cell down or up through short gaps. Every random draw comes from the
 * context's random source.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.structures.StructureMask;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

/**
 * A rock pillar joining a cave floor to its ceiling: it picks a random air gap
 * in the chunk's middle column, fills a wobbly column that flares out at both
 * ends and narrows to {@code waist} in the middle, then extends its ends through
 * short gaps to the next solid block.
 */
public final class RockPillarFeature extends Feature<RockPillarFeature.Config> {
    /**
     * The largest gap, in blocks, that an end of the pillar is extended through. If no solid block
     * lies within this distance, the gap is left open.
     */
    private static final int REACH_ON = 16;
    /** Extra clearance kept from cell lake zones. */
    private static final int LAKE_GAP = 8;

    public RockPillarFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        Config cfg = context.m_159778_();
        ChunkPos chunkPos = new ChunkPos(context.m_159777_());
        int x = chunkPos.m_151390_();
        int z = chunkPos.m_151393_();

        int[] span = span(level, random, x, z);
        // The compared height runs from the first air block of the gap to the first non-air block
        // above it.
        if (span == null || span[1] - span[0] > cfg.maxHeight()) {
            return false;
        }

        // Two extra layers at each end overlap the floor and roof. Those layers only fill air and
        // fluid-free replaceable blocks, so existing rock is kept.
        int floor = span[0] - 2;
        int ceil = span[1] + 2;
        double r = cfg.radius().m_214085_(random);
        double wobX = random.m_188500_() * Math.PI * 2.0;
        double wobZ = random.m_188500_() * Math.PI * 2.0;

        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        // `reach` is the half-width of the scanned square. The factor 1.25 covers the wobble,
        // which can raise a layer's radius by up to 1.2 times.
        int reach = (int) Math.ceil(r * 1.25);
        /* Stay clear of nearby cell lakes and of fluid around the base. */
        if (nearCellLake(level, context, chunkPos, x, z, reach + LAKE_GAP)
            || fluidUnder(level, x, z, span[0], reach)) {
            return false;
        }
        for (int y = floor; y <= ceil; y++) {
            // `flareDown` is 1 at the floor and falls quadratically to 0 at `flare` layers above
            // it; `flareUp` does the same from the roof. With waist 0.55, radius 6 and flare 16,
            // the end layer gets 6 and a layer 8 from an end gets 6 × (0.55 + 0.45 × 0.25) =
            // 3.975. Layers 16 or more from both ends get 3.3.
            double flareDown = ease(1.0 - (double) (y - floor) / cfg.flare());
            double flareUp = ease(1.0 - (double) (ceil - y) / cfg.flare());
            double rad = r * (cfg.waist() + (1.0 - cfg.waist()) * Math.max(flareDown, flareUp));
            for (int dx = -reach; dx <= reach; dx++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    // The two sine terms add a three-lobed ripple that drifts slowly with height
                    // and a fixed five-lobed ripple. Together they vary the radius by at most 20
                    // percent.
                    double theta = Math.atan2(dz, dx);
                    double bulge = rad * (1.0 + 0.12 * Math.sin(3.0 * theta + wobX + y * 0.05)
                        + 0.08 * Math.sin(5.0 * theta + wobZ));
                    if (dx * dx + dz * dz > bulge * bulge) {
                        continue;
                    }
                    m.m_122178_(x + dx, y, z + dz);
                    BlockState at = level.m_8055_(m);
                    // Only air and replaceable blocks without fluid are overwritten; solid blocks
                    // and fluid-holding replaceable blocks stay.
                    if (at.m_60795_() || (at.m_247087_() && at.m_60819_().m_76178_())) {
                        level.m_7731_(m, cfg.block().m_213972_(random, m), 2);
                    }
                }
            }
        }
        /* Extend the pillar's ends down and up to the next solid block when one
         * is close enough. */
        for (int sx = -reach; sx <= reach; sx++) {
            for (int sz = -reach; sz <= reach; sz++) {
                // Both end cells of every column in the square are tried. Any solid, fluid-free
                // block there counts, whether it was just placed or was already present.
                extend(level, random, cfg, m.m_122178_(x + sx, floor, z + sz), -1);
                extend(level, random, cfg, m.m_122178_(x + sx, ceil, z + sz), 1);
            }
        }
        return true;
    }

    /**
     * Scans from the end cell in direction `dy` for the first block that is neither air nor a
     * fluid-free replaceable block. If one lies within REACH_ON, every block between them is
     * filled; otherwise nothing changes. The shared mutable position is left wherever the scan
     * stopped, and the caller resets it before each call.
     */
    private static void extend(WorldGenLevel level, RandomSource random, Config cfg, BlockPos.MutableBlockPos m, int dy) {
        if (!isPillar(level.m_8055_(m))) {
            return; /* only extend where the pillar is solid */
        }
        int start = m.m_123342_();
        for (int d = 1; d <= REACH_ON; d++) {
            BlockState at = level.m_8055_(m.m_142448_(start + dy * d));
            // A replaceable block that holds fluid stops the scan, just as a solid block does.
            if (!at.m_60795_() && (!at.m_247087_() || !at.m_60819_().m_76178_())) {
                for (int e = 1; e < d; e++) { /* solid block reached - fill the gap */
                    m.m_142448_(start + dy * e);
                    level.m_7731_(m, cfg.block().m_213972_(random, m), 2);
                }
                return;
            }
        }
    }

    /** A solid, non-replaceable block without fluid. */
    private static boolean isPillar(BlockState state) {
        return !state.m_60795_()
            && !state.m_247087_()
            && state.m_60819_().m_76178_();
    }

    /**
     * Clamps t to [0, 1] and squares it, so 0.5 gives 0.25.
     */
    private static double ease(double t) {
        double s = Math.max(0.0, Math.min(1.0, t));
        return s * s;
    }

    /**
     * True if any cell lake zone comes within {@code reach} of the column.
     */
    private static boolean nearCellLake(WorldGenLevel level, FeaturePlaceContext<Config> context,
                                        ChunkPos chunkPos, int x, int z, int reach) {
        // The generator's random state from the server chunk source is handed to the zone lookup.
        RandomState random = level.m_6018_().m_7726_().m_214994_();
        for (StructureMask.Zone zone : CellLakeFeature.zonesFor(level.m_9598_(), level.m_7328_(),
            chunkPos, context.m_159775_(), random, level, reach)) {
            // The zone lookup is given the same reach, and each returned zone is then tested by
            // its actual distance to the column.
            if (zone.distance(x, z) < reach) return true;
        }
        return false;
    }

    /**
     * True if any block around the pillar's base, from one below the floor to
     * two above it, holds fluid.
     */
    private static boolean fluidUnder(WorldGenLevel level, int x, int z, int floor, int reach) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dz = -reach; dz <= reach; dz++) {
                // Checks four layers, from one below the gap floor to two above it, across the
                // whole square. Fluid anywhere near the base cancels the pillar.
                for (int y = floor - 1; y <= floor + 2; y++) {
                    if (!level.m_8055_(m.m_122178_(x + dx, y, z + dz)).m_60819_().m_76178_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Random air gap at least 8 blocks tall with blocks below and above it; null if none. */
    private static int[] span(WorldGenLevel level, RandomSource random, int x, int z) {
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos(x, 0, z);
        int[][] found = new int[8][];
        int count = 0;
        // Scans upward from one above the minimum build height and stops after eight gaps. A gap
        // starts at an air block whose lower neighbour is not air.
        for (int y = level.m_141937_() + 1; y < level.m_151558_() - 1 && count < found.length; y++) {
            if (!level.m_8055_(m.m_142448_(y)).m_60795_() || level.m_8055_(m.m_142448_(y - 1)).m_60795_()) {
                continue;
            }
            int floor = y;
            // `y` ends on the first non-air block above the gap, which becomes `span[1]`, so the
            // gap height is `span[1] − span[0]`.
            while (y < level.m_151558_() - 1 && level.m_8055_(m.m_142448_(y)).m_60795_()) {
                y++;
            }
            // Gaps shorter than 8 blocks, or gaps that reach the top of the world without a roof,
            // are dropped. With air from 40 to 59 and stone at 60, the stored pair is {40, 60}, a
            // height of 20.
            if (y - floor >= 8 && y < level.m_151558_() - 1) {
                found[count++] = new int[]{floor, y};
            }
        }
        // The gap is chosen uniformly from those collected. Because collection stops at eight,
        // only the eight lowest qualifying gaps in the column can be chosen.
        return count == 0 ? null : found[random.m_188503_(count)];
    }

    /**
     * `waist` is the fraction of the radius kept at the narrowest point, `flare` is the number of
     * layers over which each end widens, and `maxHeight` caps the gap height accepted.
     */
    public record Config(BlockStateProvider block, IntProvider radius, double waist, int flare, int maxHeight)
        implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockStateProvider.f_68747_.fieldOf("block").forGetter(Config::block),
            IntProvider.m_146545_(2, 20).fieldOf("radius").forGetter(Config::radius),
            Codec.doubleRange(0.1, 1.0).optionalFieldOf("waist", 0.55).forGetter(Config::waist),
            Codec.intRange(1, 64).optionalFieldOf("flare", 16).forGetter(Config::flare),
            Codec.intRange(4, 256).optionalFieldOf("max_height", 120).forGetter(Config::maxHeight)
        ).apply(i, Config::new));
    }
}
