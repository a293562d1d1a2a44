/*
 * Fixed settings of the pack that are not player options: the dimension a new player starts in
 * and returns to, which is The Undergarden's.
 */
package com.lorrato.abyssalascentcore.util;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * Pack settings fixed in code.
 */
public final class ModInternalConfig {

    /** The level players spawn, respawn and recall into. */
    public static final ResourceKey<Level> playerSpawnDimension =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("undergarden", "undergarden"));

    private ModInternalConfig() {}
}
