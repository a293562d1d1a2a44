/*
 * Recognises Abyssal Sea content in two ways. A chunk is matched by the dimension key of the level
 * it was created for. A chunk generator is matched by the shape of its noise settings. A shared
 * biome key for the wasteland is also kept here.
 */
package com.lorrato.abyssalascentcore.worldgen.sea;

import com.lorrato.abyssalascentcore.mixins.feature.worldgen.ChunkAccessLevelAccessor;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Helpers for recognising the Abyssal Sea level and its chunk generator.
 */
public final class AbyssalSea {

    public static final int FLOOR_TOP = 218;

    public static final ResourceKey<Biome> WASTELAND = ResourceKey.m_135785_(
            Registries.f_256952_, new ResourceLocation("abyssal_ascent", "wasteland"));

    private static final ResourceLocation ABYSSMARINE =
            new ResourceLocation("alexscaves", "abyssmarine");

    private AbyssalSea() {}

    /**
     * Whether the chunk belongs to the Abyssal Sea level.
     */
    public static boolean isChunk(ChunkAccess chunk) {
        // A chunk matches only when its height accessor, read through the mixin accessor, is a
        // full Level. Any other accessor gives false, and the dimension keys are compared with ==.
        return ((ChunkAccessLevelAccessor) chunk).aacore$getLevelHeightAccessor() instanceof Level level
                && level.m_46472_() == PackLevels.ABYSSAL_SEA;
    }

    /**
     * Whether this is the Abyssal Sea generator: a noise generator whose noise
     * settings start at 0 and whose default block is abyssmarine.
     */
    public static boolean isGenerator(ChunkGenerator generator) {
        if (!(generator instanceof NoiseBasedChunkGenerator noise)) {
            return false;
        }
        // Resolves the generator's noise-settings holder to the settings value itself.
        NoiseGeneratorSettings settings = noise.m_224341_().m_203334_();

        // Both tests must hold: the noise's starting Y is 0, and the default block's registry id
        // equals the abyssmarine id. A block with no registry id fails the equals test.
        return settings.f_64439_().f_158688_() == 0
                && ABYSSMARINE.equals(ForgeRegistries.BLOCKS.getKey(settings.f_64440_().m_60734_()));
    }
}
