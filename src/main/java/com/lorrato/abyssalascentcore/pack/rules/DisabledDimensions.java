/*
 * Filters the dimension entries about to be created, dropping those that DimensionsConfig marks as
 * disabled and logging each one it drops.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import com.lorrato.abyssalascentcore.config.DimensionsConfig;
import com.mojang.logging.LogUtils;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.dimension.LevelStem;

import org.slf4j.Logger;

public final class DisabledDimensions {

    private static final Logger LOGGER = LogUtils.getLogger();

    private DisabledDimensions() {
    }

    public static Set<Map.Entry<ResourceKey<LevelStem>, LevelStem>> filter(
            Set<Map.Entry<ResourceKey<LevelStem>, LevelStem>> all) {
        // A new LinkedHashSet keeps the input order and leaves the given set untouched.
        Set<Map.Entry<ResourceKey<LevelStem>, LevelStem>> kept = new LinkedHashSet<>();
        for (Map.Entry<ResourceKey<LevelStem>, LevelStem> entry : all) {
            // The entry keyed by LevelStem.f_63971_ is always kept whatever the config says, so it
            // can never be turned off.
            boolean vanillaOverworld = entry.getKey() == LevelStem.f_63971_;
            if (!vanillaOverworld && DimensionsConfig.isDisabled(entry.getKey().m_135782_())) {
                LOGGER.info("Dimension {} is turned off ([dimensions] in config/abyssalascentcore-common.toml): not created",
                    entry.getKey().m_135782_());
                continue;
            }
            kept.add(entry);
        }
        return kept;
    }
}
