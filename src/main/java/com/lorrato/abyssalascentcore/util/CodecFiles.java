/*
 * Turns every json file under one datapack directory into a value of type T on each resource
 * reload, then hands the whole result to a consumer. The superclass finds the files and parses
 * them with the shared Gson. apply then decodes each tree with the codec and collects the values
 * by file id.
 */
package com.lorrato.abyssalascentcore.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * Reads every json file in a datapack directory into codec-typed values.
 */
public final class CodecFiles<T> extends SimpleJsonResourceReloadListener {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Gson GSON = new Gson();

    private final String directory;
    private final Codec<T> codec;
    private final Consumer<Map<ResourceLocation, T>> into;

    public CodecFiles(
            final String directory,
            final Codec<T> codec,
            final Consumer<Map<ResourceLocation, T>> into
    ) {
        super(GSON, directory);
        this.directory = directory;
        this.codec = codec;
        this.into = into;
    }

    @Override
    protected void apply(
            final Map<ResourceLocation, JsonElement> files,
            final ResourceManager resources,
            final ProfilerFiller profiler
    ) {
        // The TreeMap keeps ids in sorted order. Each reload builds a fresh map, so the consumer
        // receives a complete new set as an unmodifiable view, even when the directory is empty.
        final Map<ResourceLocation, T> read = new TreeMap<>();
        files.forEach((file, json) -> this.codec
                .parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.warn(
                        "{} file {} could not be read ({}); left out",
                        this.directory, file, error))
                .ifPresent(value -> read.put(file, value)));
        this.into.accept(Collections.unmodifiableMap(read));
    }

}
