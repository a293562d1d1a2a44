// Stand-in for Minecraft's TrapDoorBlock: a trapdoor, open or shut.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class TrapDoorBlock extends Block {
    public static final BooleanProperty f_57514_ = BlockStateProperties.f_61446_;

    public TrapDoorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Registers only this one property, where Minecraft's trapdoor registers five, among them
        // facing, half and waterlogged.
        builder.m_61104_(f_57514_);
    }
}
