/*
 * A placement filter that keeps a position only when it stands on, or hangs from, a block in a
 * configured set. The filter test runs the on-block check at the candidate. If `radius` is
 * positive, it repeats the check at eight points around the candidate, and any failure drops the
 * position. The on-block check accepts a solid candidate by block membership alone. Otherwise it
 * scans down, and optionally up, for the first solid block within `range` and tests that block.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;

/**
 * Keeps a candidate position only if it sits on a surface whose block is in
 * {@code blocks}. If the candidate itself is solid, that block must match.
 * Otherwise the filter looks down, and with {@code ceiling} also up, for the
 * nearest solid block within {@code range} and accepts it if that block matches.
 *
 * {@code radius} (0 = disabled) additionally requires the eight surrounding
 * points offset by {@code radius} horizontally to pass the same check.
 */
public final class OnBlockFilter extends PlacementFilter {
    /**
     * `blocks` is required; `range` defaults to 24, `ceiling` to true and `radius` to 0.
     */
    public static final Codec<OnBlockFilter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        RegistryCodecs.m_206277_(Registries.f_256747_).fieldOf("blocks").forGetter(f -> f.blocks),
        Codec.intRange(1, 64).optionalFieldOf("range", 24).forGetter(f -> f.range),
        Codec.BOOL.optionalFieldOf("ceiling", true).forGetter(f -> f.ceiling),
        Codec.intRange(0, 24).optionalFieldOf("radius", 0).forGetter(f -> f.radius)
    ).apply(instance, OnBlockFilter::new));

    /**
     * The type hands back the codec above and is returned by the override at the end of the class.
     */
    public static final PlacementModifierType<OnBlockFilter> TYPE = () -> CODEC;

    private final HolderSet<Block> blocks;
    private final int range;
    private final boolean ceiling;
    private final int radius;

    public OnBlockFilter(HolderSet<Block> blocks, int range, boolean ceiling, int radius) {
        this.radius = radius;
        this.blocks = blocks;
        this.range = range;
        this.ceiling = ceiling;
    }

    @Override
    protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) {
        WorldGenLevel level = context.m_191831_();
        if (!onBlock(level, pos)) {
            return false;
        }
        // With radius 3 at (10, y, 10), the extra points are x and z each drawn from 7, 10 and 13,
        // except (10, 10), all at the same y. Each point is checked on its own, so each may find
        // its surface at a different height.
        if (radius > 0) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if ((dx != 0 || dz != 0) && !onBlock(level, pos.m_7918_(dx * radius, 0, dz * radius))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private boolean onBlock(WorldGenLevel level, BlockPos pos) {
        BlockState candidate = level.m_8055_(pos);
        // A solid candidate that is not in the set is rejected outright, without scanning.
        if (solid(candidate)) {
            return candidate.m_204341_(blocks);
        }
        // The downward scan runs first; the upward scan runs only when the downward one fails. A
        // match on either floor or ceiling is accepted.
        return matches(level, pos, -1)
            || (ceiling && matches(level, pos, 1));
    }

    /**
     * `step` is −1 or 1, and the cursor moves before each read, so at most `range` blocks beyond
     * the candidate are examined. The first solid block decides the result: a non-matching solid
     * ends the scan with false, even if a matching block lies further on. No solid block within
     * range also gives false.
     */
    private boolean matches(WorldGenLevel level, BlockPos pos, int step) {
        BlockPos.MutableBlockPos cursor = pos.m_122032_();
        for (int offset = 1; offset <= range; offset++) {
            cursor.m_122184_(0, step, 0);
            /* Stop at the world's build limits. */
            if (cursor.m_123342_() < level.m_141937_() || cursor.m_123342_() >= level.m_151558_()) {
                return false;
            }
            BlockState state = level.m_8055_(cursor);
            if (solid(state)) {
                return state.m_204341_(blocks);
            }
        }
        return false;
    }

    /* Air, fluids and replaceable blocks such as plants don't count as solid
     * ground. */
    private static boolean solid(BlockState state) {
        // Solid here means not air, holding no fluid, and not replaceable.
        return !state.m_60795_() && state.m_60819_().m_76178_() && !state.m_247087_();
    }

    @Override
    public PlacementModifierType<?> m_183327_() {
        return TYPE;
    }
}
