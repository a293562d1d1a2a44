package com.lorrato.abyssalascentcore.compat.alexscaves.moods;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** One Alex's Caves creature's behaviour, read from the dinopedia data files. */
public record MoodProfile(
        Map<String, Map<Stat, Double>> moods,
        int hungryBelow,
        Map<Stat, Double> hungry,
        int huntsBelow,
        Set<ResourceLocation> prey,
        boolean angryAttacksPlayers,
        List<ResourceLocation> foods) {
}
