// Stand-in for Minecraft's JigsawBlock: the jigsaw block, which faces one way and has a top.
package net.minecraft.world.level.block;
import net.minecraft.core.Direction;
import net.minecraft.core.FrontAndTop;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * Unlike Minecraft's JigsawBlock, this stub is no EntityBlock, so it makes no block entity, and it
 * does not override mirroring.
 */
public class JigsawBlock extends Block {
    public static final EnumProperty<FrontAndTop> f_54222_ = EnumProperty.m_61587_("orientation", FrontAndTop.class);

    public static Direction m_54250_(BlockState state) {
        return state.m_61143_(f_54222_).m_122625_();
    }

    public JigsawBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Turns both the front and the top of the orientation. */
    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        FrontAndTop was = state.m_61143_(f_54222_);
        Direction front = rotation.m_55954_(was.m_122625_());
        Direction top = rotation.m_55954_(was.m_122629_());
        for (FrontAndTop turned : FrontAndTop.values()) {
            if (turned.m_122625_() == front && turned.m_122629_() == top) return state.m_61124_(f_54222_, turned);
        }
        return state;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54222_);
    }
}
