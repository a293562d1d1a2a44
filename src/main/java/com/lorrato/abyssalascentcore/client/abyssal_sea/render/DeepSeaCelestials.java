/*
 * Reports whether the client's current level is the Abyssal Sea, and false while no level is
 * loaded; the key comparison is the same one DeepSeaEffects.isDeepSea makes.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.render;

import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

/**
 * Celestial bodies are hidden while the client is in the Abyssal Sea.
 */
public final class DeepSeaCelestials {

    private DeepSeaCelestials() {}

    public static boolean hidden() {
        Level level = Minecraft.m_91087_().f_91073_;
        return level != null && level.m_46472_().equals(PackLevels.ABYSSAL_SEA);
    }
}
