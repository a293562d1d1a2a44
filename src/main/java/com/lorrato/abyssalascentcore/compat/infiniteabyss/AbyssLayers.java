/*
 * Tells whether a level is one of three Infinite Abyss layers by looking its identifier up in a
 * fixed, immutable set; the check is static and keeps no state.
 */
package com.lorrato.abyssalascentcore.compat.infiniteabyss;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** The fifth, sixth and seventh layers of Infinite Abyss. */
public final class AbyssLayers {

    private static final Set<ResourceLocation> CHECKED = Set.of(
            new ResourceLocation("infinite_abyss", "fifth_layer"),
            new ResourceLocation("infinite_abyss", "sixth_layer"),
            new ResourceLocation("infinite_abyss", "seventh_layer"));

    private AbyssLayers() {}

    /** Whether the level is one of the checked layers. */
    public static boolean isLayer(Level level) {
        // The set holds exact ids, so a level in any other namespace or with any other path gives
        // false.
        return CHECKED.contains(level.m_46472_().m_135782_());
    }
}
