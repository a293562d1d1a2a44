// Stand-in for Minecraft's FluidState: one fluid with its level and falling values.
package net.minecraft.world.level.material;

import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public final class FluidState extends StateHolder<Fluid, FluidState> {
    public FluidState(Fluid owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    @Override
    protected StateDefinition<Fluid, FluidState> definition() { return owner.m_76144_(); }

    public Fluid m_76152_() { return owner; }

    public boolean m_76178_() { return owner == Fluids.f_76191_; }

    public boolean m_76170_() { return owner.m_7444_(this); }

    public int m_76186_() { return owner.m_7430_(this); }

    public float m_76182_() { return m_76186_() / 9.0F; }

    public float m_76155_(BlockGetter level, BlockPos pos) {
        if (!m_76178_() && level.m_6425_(pos.m_7494_()).m_76152_().m_6212_(owner)) return 1.0F;
        return m_76182_();
    }

    public net.minecraftforge.fluids.FluidType getFluidType() { return owner.getFluidType(); }

    public boolean m_205070_(TagKey<Fluid> tag) { return owner.m_205067_(tag); }

    public boolean m_192917_(Fluid fluid) { return owner == fluid; }

    public BlockState m_76188_() { return owner.m_5804_(this); }

    /** Another fluid may replace this one when it is a different fluid or this one is not a source. */
    public boolean m_76158_(BlockGetter level, BlockPos pos, Fluid fluid, Direction direction) {
        // This stub ignores level, pos and direction; Minecraft asks the fluid, and its water and
        // lava rules depend on the direction or on the state's height.
        return m_76178_() || (!owner.m_6212_(fluid) && !m_76170_());
    }

    @Override
    public String toString() {
        return owner + m_61148_().toString();
    }
}
