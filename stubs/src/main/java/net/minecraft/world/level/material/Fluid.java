// Stand-in for Minecraft's Fluid: a kind of fluid (empty, water, lava) and its states.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public abstract class Fluid {
    private StateDefinition<Fluid, FluidState> f_76107_;
    private FluidState defaultState;
    private final Set<TagKey<Fluid>> tags = new HashSet<>();

    protected Fluid() {
    }

    /** Built on first use, so subclasses' fields are set before their properties are asked for. */
    private synchronized void build() {
        if (f_76107_ != null) return;
        StateDefinition.Builder<Fluid, FluidState> builder = new StateDefinition.Builder<>(this);
        m_7180_(builder);
        this.f_76107_ = builder.create(FluidState::new);
        if (defaultState == null) this.defaultState = f_76107_.m_61090_();
    }

    protected void m_7180_(StateDefinition.Builder<Fluid, FluidState> builder) {
    }

    public final FluidState m_76145_() {
        build();
        return defaultState;
    }

    public StateDefinition<Fluid, FluidState> m_76144_() {
        build();
        return f_76107_;
    }

    /** The fluid tags this fluid is in. */
    public Set<TagKey<Fluid>> tags() {
        return tags;
    }

    private net.minecraftforge.fluids.FluidType fluidType;

    /** Forge: the fluid's shared type; source and flowing forms of one fluid share it. */
    public net.minecraftforge.fluids.FluidType getFluidType() {
        if (fluidType == null) fluidType = new net.minecraftforge.fluids.FluidType("block." + toString().replace(':', '.'));
        return fluidType;
    }

    public boolean m_205067_(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }

    public boolean m_6212_(Fluid other) {
        return other == this;
    }

    public boolean m_7444_(FluidState state) {
        return false;
    }

    public int m_7430_(FluidState state) {
        return 0;
    }

    public int m_6718_(LevelReader level) {
        return 0;
    }

    protected boolean m_6760_() {
        return false;
    }

    protected abstract BlockState m_5804_(FluidState state);
}
