// Stand-in for Minecraft's CampfireBlock: a campfire, lit or not.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class CampfireBlock extends Block {
    public static final BooleanProperty f_51227_ = BlockStateProperties.f_61443_;

    public CampfireBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's campfire also has signal-fire, waterlogged and facing states besides this
        // one.
        builder.m_61104_(f_51227_);
    }
}
