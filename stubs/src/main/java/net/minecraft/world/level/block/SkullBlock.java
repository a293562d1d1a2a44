// Stand-in for Minecraft's SkullBlock: a head block of some skull type, carrying a block entity.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SkullBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Declares no state properties, where Minecraft's SkullBlock keeps a sixteen-step rotation in its
 * state.
 */
public class SkullBlock extends Block implements EntityBlock {
    private final Type type;

    public SkullBlock(Type type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
    }

    public Type m_48754_() {
        return type;
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SkullBlockEntity(pos, state);
    }

    public interface Type {
    }
}
