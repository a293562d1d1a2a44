// Stand-in for Minecraft's StructureBlock: the structure block and its mode.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class StructureBlock extends Block implements EntityBlock {
    public static final EnumProperty<StructureMode> f_57110_ = EnumProperty.m_61587_("mode", StructureMode.class);

    public StructureBlock(BlockBehaviour.Properties properties) {
        // Unlike Minecraft's StructureBlock, which sets the default state's mode to LOAD here,
        // this stub registers no default state.
        super(properties);
    }

    @Override
    public net.minecraft.world.level.block.entity.BlockEntity m_142194_(net.minecraft.core.BlockPos pos, BlockState state) {
        return new net.minecraft.world.level.block.entity.StructureBlockEntity(pos, state);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_57110_);
    }
}
