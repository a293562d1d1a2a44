// Stand-in for Minecraft's SimpleStateProvider: always the same block state.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class SimpleStateProvider extends BlockStateProvider {
    private final BlockState state;

    protected SimpleStateProvider(BlockState state) { this.state = state; }

    @Override public BlockState m_213972_(RandomSource random, BlockPos pos) { return state; }
}
