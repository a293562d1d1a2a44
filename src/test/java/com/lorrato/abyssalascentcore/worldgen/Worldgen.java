/*
 * Shared ground for the worldgen tests: boots the mods on the stand-in host once, makes an empty
 * stand-in level or a player on a server of its own, reads data-pack JSON (single quotes for
 * double) through the registered codecs, fills boxes of blocks, reads blocks back and takes
 * templates from a level.
 */
package com.lorrato.abyssalascentcore.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;
import java.util.function.ToDoubleFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.core.Holder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.StandInHost;

public final class Worldgen {
    private static boolean booted;

    private Worldgen() {
    }

    public static synchronized void boot() {
        if (!booted) {
            StandInHost.boot(Dist.DEDICATED_SERVER);
            booted = true;
        }
    }

    /** An empty overworld-keyed level from y 0 to 255. */
    public static ServerLevel level() {
        return level(Level.f_46428_, 0, 256);
    }

    /** An empty level of the dimension from minY up the given height, on a new server in the temporary folder. */
    public static ServerLevel level(ResourceKey<Level> dimension, int minY, int height) {
        return level(new File(System.getProperty("java.io.tmpdir")), dimension, minY, height);
    }

    private static ServerLevel level(File folder, ResourceKey<Level> dimension, int minY, int height) {
        MinecraftServer server = new MinecraftServer(folder);
        return new ServerLevel(server, dimension, server.m_206579_(),
                new DimensionType(false, true, false, minY, height, height, 0f), minY, height, 1L, new WorldOptions(1L, false));
    }

    /** A player of that name in the overworld (y 0 to 255) of a new server in a new temporary folder. */
    public static ServerPlayer player(String name) throws IOException {
        return player(name, 0, 256);
    }

    /** The same with the overworld from minY up the given height. */
    public static ServerPlayer player(String name, int minY, int height) throws IOException {
        ServerLevel level = level(Files.createTempDirectory("aa-server").toFile(), Level.f_46428_, minY, height);
        level.m_7654_().addLevel(level);
        return new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), name));
    }

    public static JsonElement json(String text) {
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    public static <T> T decode(Codec<T> codec, String text) {
        return codec.parse(JsonOps.INSTANCE, json(text)).getOrThrow();
    }

    /** A configured feature as a data pack writes it: {"type": feature id, "config": {...}}. */
    public static ConfiguredFeature<?, ?> feature(String text) {
        return decode(ConfiguredFeature.f_65373_, text);
    }

    /** The entry a registry holds under abyssal_ascent:path. */
    public static <T> T entry(ResourceKey<? extends Registry<T>> key, String path) {
        T value = BuiltInRegistries.registry(key).m_7745_(new ResourceLocation("abyssal_ascent", path));
        if (value == null) {
            throw new AssertionError("abyssal_ascent:" + path + " is not registered");
        }
        return value;
    }

    public static void fill(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    level.m_7731_(new BlockPos(x, y, z), block.m_49966_(), 2);
                }
            }
        }
    }

    public static Block at(ServerLevel level, int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z)).m_60734_();
    }

    /** A template of the blocks in the source level's box from the origin. */
    public static StructureTemplate template(ServerLevel source, int sx, int sy, int sz) {
        StructureTemplate template = new StructureTemplate();
        template.m_163802_(source, BlockPos.f_121853_, new Vec3i(sx, sy, sz), false, null);
        return template;
    }

    public static int count(ServerLevel level, int x0, int y0, int z0, int x1, int y1, int z1, Block block) {
        int n = 0;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    if (level.m_8055_(new BlockPos(x, y, z)).m_60713_(block)) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    /** A density given as a formula of the position: terrain (solid where above 0) or a climate value. */
    public record Field(ToDoubleFunction<DensityFunction.FunctionContext> at) implements DensityFunction.SimpleFunction {
        @Override public double m_207386_(DensityFunction.FunctionContext context) { return at.applyAsDouble(context); }
        @Override public double m_207402_() { return -1; }
        @Override public double m_207401_() { return 1; }
        @Override public net.minecraft.util.KeyDispatchDataCodec<? extends DensityFunction> m_214023_() {
            throw new UnsupportedOperationException("written in code, not data");
        }
    }

    /** Noise settings for y 0 to 255: the terrain density, water below the sea level, the default block. */
    public static NoiseGeneratorSettings settings(DensityFunction terrain, int seaLevel, BlockState block) {
        DensityFunction zero = DensityFunction.constant(0);
        return new NoiseGeneratorSettings(new NoiseSettings(0, 256, 1, 2), block, Blocks.f_49990_.m_49966_(),
                new NoiseRouter(zero, zero, zero, zero, zero, zero, terrain), SurfaceRules.m_189390_(block), seaLevel, false);
    }

    public static NoiseBasedChunkGenerator generator(BiomeSource biomes, NoiseGeneratorSettings settings) {
        return new NoiseBasedChunkGenerator(biomes, Holder.m_205709_(settings));
    }

    public static RandomState random(NoiseGeneratorSettings settings) {
        return RandomState.m_255302_(settings, 1L);
    }

    /** The biome a data pack registers under abyssal_ascent:path. */
    public static Holder<Biome> biome(String path) {
        return biome(path, new MobSpawnSettings());
    }

    /** The same, registered with those spawns if missing. */
    public static Holder<Biome> biome(String path, MobSpawnSettings spawns) {
        Registry<Biome> biomes = BuiltInRegistries.registry(Registries.f_256952_);
        ResourceKey<Biome> key = ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("abyssal_ascent", path));
        return biomes.m_203636_(key).<Holder<Biome>>map(h -> h).orElseGet(() -> biomes.register(key, new Biome(0.5F, 0.5F, spawns)));
    }
}
