// Stand-in for Minecraft's Fluids: the empty fluid, water and lava.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    public static final Fluid f_76191_ = new Fluid() {
        @Override
        protected BlockState m_5804_(FluidState state) {
            return Blocks.f_50016_.m_49966_();
        }

        @Override
        public String toString() {
            return "minecraft:empty";
        }
    };
    public static final FlowingFluid f_76192_ = new Water(false);
    public static final FlowingFluid f_76193_ = new Water(true);
    public static final FlowingFluid f_76194_ = new Lava(false);
    public static final FlowingFluid f_76195_ = new Lava(true);

    static {
        // Tags are fixed here when the class loads; Minecraft binds fluid tags from data packs, so
        // they can change on reload.
        f_76192_.tags().add(FluidTags.f_13131_);
        f_76193_.tags().add(FluidTags.f_13131_);
        f_76194_.tags().add(FluidTags.f_13132_);
        f_76195_.tags().add(FluidTags.f_13132_);
    }

    private Fluids() {
    }

    private static final class Water extends FlowingFluid.Form {
        Water(boolean source) {
            super(source, 5);
        }

        @Override
        public net.minecraft.world.level.material.Fluid m_5615_() { return f_76192_; }

        @Override
        public net.minecraft.world.level.material.Fluid m_5613_() { return f_76193_; }

        @Override
        protected BlockState m_5804_(FluidState state) {
            return liquidBlockState(Blocks.f_49990_, state);
        }

        @Override
        public String toString() {
            return m_7444_(null) ? "minecraft:water" : "minecraft:flowing_water";
        }
    }

    private static final class Lava extends FlowingFluid.Form {
        Lava(boolean source) {
            super(source, 30);
        }

        @Override
        public net.minecraft.world.level.material.Fluid m_5615_() { return f_76194_; }

        @Override
        public net.minecraft.world.level.material.Fluid m_5613_() { return f_76195_; }

        @Override
        protected BlockState m_5804_(FluidState state) {
            return liquidBlockState(Blocks.f_49991_, state);
        }

        @Override
        public String toString() {
            return m_7444_(null) ? "minecraft:lava" : "minecraft:flowing_lava";
        }
    }
}
