// Stand-in for Minecraft's FlatLevelSource: the flat world generator, here as its void preset with no layers, so every column is air.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource() {
        super(null);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() { return null; }

    @Override
    public int m_6337_() { return -63; }

    @Override
    public int m_142062_() { return 0; }

    @Override
    public int m_6331_() { return 384; }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] column = new BlockState[level.m_141928_()];
        Arrays.fill(column, Blocks.f_50016_.m_49966_());
        return new NoiseColumn(level.m_141937_(), column);
    }
}
