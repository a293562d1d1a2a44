// Stand-in for Minecraft's NoiseBasedChunkGenerator: terrain from the settings' final density, filled with its default block and fluid.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private final Holder<NoiseGeneratorSettings> f_64318_;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.f_64318_ = settings;
    }

    /**
     * The codec writes nothing and reads back this same generator, where Minecraft's generator
     * codec writes and reads its biome source and settings.
     */
    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return Codec.unit(this);
    }

    public Holder<NoiseGeneratorSettings> m_224341_() { return f_64318_; }

    @Override public int m_6337_() { return f_64318_.m_203334_().f_64444_(); }

    @Override public int m_142062_() { return f_64318_.m_203334_().f_64439_().f_158688_(); }

    @Override public int m_6331_() { return f_64318_.m_203334_().f_64439_().f_158689_(); }

    /**
     * Every position gets the sea fluid at sea level, where Minecraft's fluid picker gives lava
     * below a fixed low level and the sea fluid above it.
     */
    private Aquifer.FluidPicker fluids() {
        NoiseGeneratorSettings settings = f_64318_.m_203334_();
        Aquifer.FluidStatus sea = new Aquifer.FluidStatus(settings.f_64444_(), settings.f_64441_());
        return (x, y, z) -> sea;
    }

    /**
     * The chunk, structure manager and blender are ignored, so no structure terrain shaping or
     * blending reaches the noise, unlike Minecraft, which builds them into its noise chunk.
     */
    public NoiseChunk m_224256_(ChunkAccess chunk, StructureManager structures, Blender blender, RandomState random) {
        return new NoiseChunk(random, fluids());
    }

    private BlockState stateAt(NoiseChunk noise, int x, int y, int z) {
        BlockState state = noise.stateAt(x, y, z);
        return state == null ? f_64318_.m_203334_().f_64440_() : state;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        NoiseChunk noise = new NoiseChunk(random, fluids());
        int minY = Math.max(m_142062_(), level.m_141937_());
        int top = Math.min(m_142062_() + m_6331_(), level.m_141937_() + level.m_141928_());
        BlockState[] states = new BlockState[Math.max(0, top - minY)];
        for (int i = 0; i < states.length; i++) states[i] = stateAt(noise, x, minY + i, z);
        return new NoiseColumn(minY, states);
    }

}
