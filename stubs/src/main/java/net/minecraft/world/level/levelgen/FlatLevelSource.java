// Stand-in for Minecraft's FlatLevelSource: the flat world generator, here as its void preset with no layers, so every column is air.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import java.util.Arrays;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class FlatLevelSource extends ChunkGenerator {
    public FlatLevelSource() {
        super(null);
    }

    /** The void preset's biome, vanilla's biome of an empty world (minecraft:the_void): the world's own, else registered here. */
    public static Holder<Biome> voidBiome() {
        Registry<Biome> biomes = BuiltInRegistries.registry(Registries.f_256952_);
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "the_void"));
        return biomes.m_203636_(key).<Holder<Biome>>map(h -> h)
                .orElseGet(() -> biomes.register(key, new Biome(0.5F, 0.5F, new MobSpawnSettings())));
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
