// Stand-in for Minecraft's BlockColors: per-block tint colours; untinted blocks give -1.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private final Map<Block, ToIntFunction<BlockState>> colours = new HashMap<>();

    public void register(ToIntFunction<BlockState> colour, Block block) { colours.put(block, colour); }

    public int m_92577_(BlockState state, BlockAndTintGetter level, BlockPos pos, int tintIndex) {
        ToIntFunction<BlockState> colour = colours.get(state.m_60734_());
        // The level, pos and tintIndex are ignored, though Minecraft passes them on to the block's
        // colour function.
        return colour == null ? -1 : colour.applyAsInt(state);
    }
}
