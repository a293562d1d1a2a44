// Stand-in for Minecraft's NoiseChunk: the terrain density and aquifer of one chunk being generated.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class NoiseChunk implements DensityFunction.FunctionContext {
    private final RandomState random;
    private final Aquifer aquifer;
    private int x;
    private int y;
    private int z;

    public NoiseChunk(RandomState random, Aquifer.FluidPicker fluids) {
        this.random = random;
        this.aquifer = Aquifer.m_188374_(fluids);
    }

    /** The state for a block: null for the solid default, otherwise air or fluid. */
    public BlockState stateAt(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double density = random.m_224578_().finalDensity().m_207386_(this);
        return aquifer.m_207104_(this, density);
    }

    @Override public int m_207115_() { return x; }
    @Override public int m_207114_() { return y; }
    @Override public int m_207113_() { return z; }
}
