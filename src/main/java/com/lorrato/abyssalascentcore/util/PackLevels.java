/*
 * Holds the level keys for the pack dimensions, created once when the class loads.
 */
package com.lorrato.abyssalascentcore.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Keys of the levels added by this mod's dimension packs.
 */
public final class PackLevels {

    public static final ResourceKey<Level> ABYSSAL_SEA =
            key("abyssal_sea");
    public static final ResourceKey<Level> RADMAGSTORIC_ZONE =
            key("radmagstoric_zone");

    private PackLevels() {}

    /**
     * Keys use the abyssal_ascent namespace rather than the mod id abyssalascentcore, so
     * abyssal_sea becomes abyssal_ascent:abyssal_sea.
     */
    private static ResourceKey<Level> key(final String path) {
        return ResourceKey.m_135785_(
                Registries.f_256858_,
                new ResourceLocation("abyssal_ascent", path));
    }

}
