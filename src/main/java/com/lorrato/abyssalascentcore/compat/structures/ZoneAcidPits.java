/*
 * Decides, during world generation, whether an acid pit may place its acid and then its surround.
 * placeAcid allows it anywhere outside the Radmagstoric zone; inside, the spot must be closed off
 * on five sides, and the answer is kept per thread so the following surround call on that thread
 * follows it. surround must therefore come after placeAcid.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps acid pits in the Radmagstoric zone from being placed where the acid
 * would not be enclosed.
 */
public final class ZoneAcidPits {

    /** The sides that must hold the acid in: below and the four horizontals. */
    private static final Direction[] HOLDING = {
            Direction.DOWN, Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST};

    /** Whether the last acid placement on this thread was left out. */
    private static final ThreadLocal<Boolean> LEFT_OUT = ThreadLocal.withInitial(() -> false);

    private ZoneAcidPits() {
    }

    /**
     * Whether to place acid here. Outside the zone it is always yes; inside,
     * only where the spot is not open and every holding side is closed and
     * loaded.
     */
    public static boolean placeAcid(WorldGenLevel level, BlockPos pos, BlockState acid) {
        // && binds tighter than ||, so inside the zone both the spot test and the holding test
        // must pass.
        boolean place = !inZone(level) || !open(level, pos, acid) && heldIn(level, pos, acid);
        LEFT_OUT.set(!place);
        return place;
    }

    /** Whether to place the pit's surround, the acid not having been left out. */
    public static boolean surround() {
        return !LEFT_OUT.get();
    }

    private static boolean inZone(WorldGenLevel level) {
        return level.m_6018_().m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE);
    }

    /** Whether every holding side is in a loaded chunk and not open. */
    private static boolean heldIn(WorldGenLevel level, BlockPos pos, BlockState acid) {
        BlockPos.MutableBlockPos side = new BlockPos.MutableBlockPos();
        for (Direction direction : HOLDING) {
            side.m_122159_(pos, direction);
            // A side in an unloaded chunk counts as failing, so pits at chunk edges whose
            // neighbour is not loaded are left out.
            if (!level.m_7232_(side.m_123341_() >> 4, side.m_123343_() >> 4)
                    || open(level, side, acid)) {
                return false;
            }
        }
        return true;
    }

    /** Whether a spot is air, holds fluid or is replaceable; acid itself counts as closed. */
    private static boolean open(WorldGenLevel level, BlockPos pos, BlockState acid) {
        BlockState state = level.m_8055_(pos);
        // Compared by block rather than state, so acid in any state counts as closed.
        return state.m_60734_() != acid.m_60734_()
                && (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_247087_());
    }
}
