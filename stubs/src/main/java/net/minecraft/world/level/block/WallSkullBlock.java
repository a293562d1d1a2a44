// Stand-in for Minecraft's WallSkullBlock: a head block hung on a wall.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares no facing property, so the state holds no wall direction, unlike Minecraft's
 * WallSkullBlock.
 */
public class WallSkullBlock extends Block implements EntityBlock {
    private final SkullBlock.Type type;

    public WallSkullBlock(SkullBlock.Type type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    public SkullBlock.Type m_48754_() {
        return type;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SkullBlockEntity(pos, state);
    }
}
