// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states and 4x4x4 biomes.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<Holder<Biome>> biomes;
    // Non-air cells; a new section is all air.
    private int nonEmpty;

    public LevelChunkSection() {
        this.states = new PalettedContainer<>(Block.f_49791_, Blocks.f_50016_.m_49966_(), PalettedContainer.Strategy.f_188137_);
        this.biomes = new PalettedContainer<>(null, null, PalettedContainer.Strategy.f_188138_);
    }

    public BlockState m_62982_(int x, int y, int z) { return states.m_63087_(x, y, z); }

    public BlockState m_62986_(int x, int y, int z, BlockState state) { return m_62991_(x, y, z, state, true); }

    /**
     * locked is ignored here, while Minecraft locks the container when it is true; Minecraft also
     * counts ticking blocks and fluids, not only non-air cells.
     */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean locked) {
        BlockState old = states.m_63091_(x, y, z, state);
        if (!old.m_60795_()) nonEmpty--;
        if (!state.m_60795_()) nonEmpty++;
        return old;
    }

    /** True when every block in the section is air. */
    public boolean m_188008_() { return nonEmpty == 0; }

    public boolean m_63002_(Predicate<BlockState> test) { return states.m_63109_(test); }

    public PalettedContainer<BlockState> m_63019_() { return states; }

    public PalettedContainer<Holder<Biome>> m_187996_() { return biomes; }

    public Holder<Biome> m_204433_(int x, int y, int z) { return biomes.m_63087_(x, y, z); }

    public void setBiome(int x, int y, int z, Holder<Biome> biome) { biomes.m_156470_(x, y, z, biome); }
}
