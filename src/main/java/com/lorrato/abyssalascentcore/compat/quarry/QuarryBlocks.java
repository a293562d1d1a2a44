/*
 * Tells whether a block state's block is an instance of QuarryBlock, matching subclasses too.
 */
package com.lorrato.abyssalascentcore.compat.quarry;

import com.github.alexmodguy.alexscaves.server.block.QuarryBlock;

import net.minecraft.world.level.block.state.BlockState;

/** The quarry block as this jar knows it. */
public final class QuarryBlocks {
    private QuarryBlocks() {
    }

    public static boolean isQuarry(BlockState state) {
        return state.m_60734_() instanceof QuarryBlock;
    }
}
