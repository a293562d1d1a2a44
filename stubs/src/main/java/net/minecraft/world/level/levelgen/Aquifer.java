// Stand-in for Minecraft's Aquifer: decides which fluid fills an empty cell of the terrain.
package net.minecraft.world.level.levelgen;

import javax.annotation.Nullable;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public interface Aquifer {
    /** The block for a cell of the given density: null keeps the solid default, air or a fluid otherwise. */
    @Nullable
    BlockState m_207104_(DensityFunction.FunctionContext context, double density);

    boolean m_142203_();

    static Aquifer m_188374_(FluidPicker picker) {
        return new Aquifer() {
            @Override
            public BlockState m_207104_(DensityFunction.FunctionContext context, double density) {
                return density > 0.0 ? null : picker.m_183538_(context.m_207115_(), context.m_207114_(), context.m_207113_())
                        .m_188405_(context.m_207114_());
            }

            @Override
            public boolean m_142203_() { return false; }
        };
    }

    interface FluidPicker {
        FluidStatus m_183538_(int x, int y, int z);
    }

    final class FluidStatus {
        final int f_188397_;
        final BlockState f_188398_;

        public FluidStatus(int fluidLevel, BlockState fluidType) {
            this.f_188397_ = fluidLevel;
            this.f_188398_ = fluidType;
        }

        public BlockState m_188405_(int y) { return y < f_188397_ ? f_188398_ : Blocks.f_50016_.m_49966_(); }
    }
}
