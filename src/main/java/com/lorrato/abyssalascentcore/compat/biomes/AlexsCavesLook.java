/*
 * Decides whether a biome should count as a given Alex's Caves biome by checking whether it
 * belongs to a biome tag for that key. Each key's tag is built on first use and cached.
 */
package com.lorrato.abyssalascentcore.compat.biomes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;

/**
 * Lets a biome answer to an Alex's Caves biome key through the biome tag
 * {@code abyssal_ascent:alexscaves_look/<path>}.
 */
public final class AlexsCavesLook {

    private static final String ALEXS_CAVES = "alexscaves";

    /** The tag built for each key, cached. */
    private static final Map<ResourceKey<?>, TagKey<Biome>> TAGS = new ConcurrentHashMap<>();

    private AlexsCavesLook() {
    }

    /** True when {@code key} is an Alex's Caves key and {@code biome} is in the matching
     *  {@code alexscaves_look} tag. */
    public static boolean looksLike(Holder<?> biome, ResourceKey<?> key) {
        // Keys from any other namespace are rejected before any tag is built or cached.
        if (!ALEXS_CAVES.equals(key.m_135782_().m_135827_())) {
            return false;
        }
        // Example: the key alexscaves:magnetic_caves maps to the tag
        // abyssal_ascent:alexscaves_look/magnetic_caves. Only the path carries over.
        TagKey<Biome> tag = TAGS.computeIfAbsent(key, k -> TagKey.m_203882_(Registries.f_256952_,
                new ResourceLocation("abyssal_ascent", "alexscaves_look/" + k.m_135782_().m_135815_())));
        return biome.m_203656_(tag);
    }
}
