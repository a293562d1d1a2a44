/*
 * Names the levels (dimensions) of the pack for players. reach puts a set of level ids in the
 * order a player meets them going down: the client's dimension stack from the top first, then any
 * level outside the stack in id order. of gives a level's display name from the lang key
 * dimension.<namespace>.<path>, falling back to its path in words.
 */
package com.lorrato.abyssalascentcore.util;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Display order and names of levels.
 */
public final class LevelNames {

    private LevelNames() {}

    /** The given levels, top of the stack first; levels outside the stack after, in id order. */
    public static List<ResourceLocation> reach(Collection<ResourceLocation> levels) {
        if (levels == null || levels.isEmpty()) return List.of();
        TreeSet<ResourceLocation> left = new TreeSet<>(levels);
        List<ResourceLocation> ordered = new ArrayList<>();
        for (DimensionStack.Entry entry : DimensionStack.clientStack()) {
            if (left.remove(entry.dimension())) ordered.add(entry.dimension());
        }
        ordered.addAll(left);
        return ordered;
    }

    /** A level's name: the translation of dimension.<namespace>.<path>, else its path in words. */
    public static Component of(ResourceLocation level) {
        StringBuilder words = new StringBuilder();
        for (String word : level.m_135815_().split("[_/]")) {
            if (word.isEmpty()) continue;
            if (words.length() > 0) words.append(' ');
            words.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_264642_("dimension." + level.m_135827_() + "." + level.m_135815_(),
                words.toString());
    }
}
