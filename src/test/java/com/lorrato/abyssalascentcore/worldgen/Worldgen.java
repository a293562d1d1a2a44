/*
 * Shared ground for the worldgen tests: boots the mods on the stand-in host once, makes an empty
 * stand-in level, reads data-pack JSON (single quotes for double) through the registered codecs,
 * and fills boxes of blocks.
 */
package com.lorrato.abyssalascentcore.worldgen;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.io.File;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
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
        MinecraftServer server = new MinecraftServer(new File(System.getProperty("java.io.tmpdir")));
        return new ServerLevel(server, Level.f_46428_, server.m_206579_(),
                new DimensionType(false, true, false, 0, 256, 256, 0f), 0, 256, 1L, new WorldOptions(1L, false));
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
}
