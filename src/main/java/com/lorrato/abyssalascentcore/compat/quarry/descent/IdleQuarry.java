/*
 * Records an idle quarry's home dimension, position and horizontal box, and tests whether a block
 * lies strictly inside the box's walls.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * A quarry standing idle: its home dimension, its position and the horizontal bounds of its box.
 */
record IdleQuarry(ResourceKey<Level> home, BlockPos quarry,
                  double minX, double minZ, double maxX, double maxZ) {
    /** Whether {@code pos} lies inside the box, its walls excluded. */
    boolean covers(BlockPos pos) {
        // Truncation drops the walls: with minX 10.0 and maxX 20.0, x from 11 to 19 counts; the
        // same holds for z.
        return pos.m_123341_() >= (int) (minX + 1.0) && pos.m_123341_() < (int) maxX
                && pos.m_123343_() >= (int) (minZ + 1.0) && pos.m_123343_() < (int) maxZ;
    }
}
