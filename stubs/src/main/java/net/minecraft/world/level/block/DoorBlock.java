// Stand-in for Minecraft's DoorBlock: a door, open or shut.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_;

    public DoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Minecraft's door also has facing, hinge, powered and half states besides this one.
        builder.m_61104_(f_52727_);
    }
}
