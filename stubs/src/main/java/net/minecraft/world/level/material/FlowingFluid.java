// Stand-in for Minecraft's FlowingFluid: a fluid with a source and a flowing form, levels and falling.
package net.minecraft.world.level.material;

import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty f_75947_ = BlockStateProperties.f_61434_;
    public static final IntegerProperty f_75948_ = IntegerProperty.m_61631_("level", 1, 8);

    @Override
    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
        builder.m_61104_(f_75947_);
    }

    public abstract Fluid m_5615_();

    public abstract Fluid m_5613_();

    public FluidState m_75953_(int level, boolean falling) {
        return m_5615_().m_76145_().m_61124_(f_75948_, level).m_61124_(f_75947_, falling);
    }

    public FluidState m_76068_(boolean falling) {
        return m_5613_().m_76145_().m_61124_(f_75947_, falling);
    }

    @Override
    public net.minecraftforge.fluids.FluidType getFluidType() {
        return m_5613_() == this ? super.getFluidType() : m_5613_().getFluidType();
    }

    /** Source and flowing forms of one fluid count as the same. */
    @Override
    public boolean m_6212_(Fluid other) {
        return other == m_5613_() || other == m_5615_();
    }

    @Override
    public int m_7430_(FluidState state) {
        return state.m_76170_() ? 8 : state.m_61143_(f_75948_);
    }

    /** The legacy block for this state: the fluid's liquid block, with its level. */
    protected BlockState liquidBlockState(Block block, FluidState state) {
        // Minecraft's legacy level is 8 - min(amount, 8), plus 8 when falling. Here any falling
        // state gives 8 and a flowing amount of 8 gives 1. For example, falling amount 3 gives 13
        // in Minecraft but 8 here.
        int level = state.m_76170_() ? 0 : (state.m_61143_(f_75947_) ? 8 : 8 - Math.min(7, state.m_76186_()));
        return block.m_49966_().m_61124_(LiquidBlock.f_54688_, level);
    }

    /** Source or flowing, one form of a flowing fluid. */
    public abstract static class Form extends FlowingFluid {
        private final boolean source;
        private final int tickDelay;

        protected Form(boolean source, int tickDelay) {
            this.source = source;
            this.tickDelay = tickDelay;
        }

        @Override
        protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
            super.m_7180_(builder);
            if (!source) builder.m_61104_(f_75948_);
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return source;
        }

        @Override
        public int m_6718_(LevelReader level) {
            return tickDelay;
        }
    }
}
