// Stand-in for Minecraft's BubbleColumnBlock: a column of rising or sinking bubbles.
package net.minecraft.world.level.block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class BubbleColumnBlock extends Block {
    /**
     * Minecraft reuses the shared drag property, while this one is a separate object.
     */
    public static final BooleanProperty f_50956_ = BooleanProperty.m_61465_("drag");

    public BubbleColumnBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_50956_);
    }
}
