// Stand-in for Minecraft's SwimNodeEvaluator: path finding for swimming mobs; water is open, the rest blocks.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class SwimNodeEvaluator extends NodeEvaluator {
    private final boolean allowBreaching;

    public SwimNodeEvaluator(boolean allowBreaching) { this.allowBreaching = allowBreaching; }

    @Override
    public BlockPathTypes m_8086_(BlockGetter level, int x, int y, int z) {
        BlockState state = level.m_8055_(new BlockPos(x, y, z));
        // Any fluid, lava too, is water here; Minecraft requires the water tag.
        if (!state.m_60819_().m_76178_()) return BlockPathTypes.WATER;
        if (allowBreaching && state.m_60795_()) return BlockPathTypes.BREACH;
        return BlockPathTypes.BLOCKED;
    }
}
