/*
 * Gives the layer rank of the level a bot stands in. It finds the dimension id in a fixed table of
 * layer names and passes the matching name to ScrollForges.rank, so the rank order comes from
 * ScrollForges, not from this table.
 */
package com.lorrato.abyssalascentcore.debug.bots;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForges;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Layer rank of the pack dimensions. */
final class BotLayers {

    /** layer name -> dimension. */
    private static final Map<String, ResourceLocation> DIMENSIONS = Map.of(
            "undergarden", new ResourceLocation("undergarden", "undergarden"),
            "nether", new ResourceLocation("minecraft", "the_nether"),
            "infernal_crossing", new ResourceLocation("infernalcross2", "dimension"),
            "radmagstoric", PackLevels.RADMAGSTORIC_ZONE.m_135782_(),
            "abyssal_sea", PackLevels.ABYSSAL_SEA.m_135782_(),
            "otherside", new ResourceLocation("deeperdarker", "otherside"),
            "delvers_beginnings", new ResourceLocation("infinite_abyss", "first_layer"),
            "overworld", new ResourceLocation("minecraft", "overworld"));

    private BotLayers() {
    }

    /** Layer rank of the dimension, or -1 for dimensions not in the pack. */
    static int rank(final Level level) {
        ResourceLocation dimension = level.m_46472_().m_135782_();
        // A linear scan over the table; the rank of the first entry whose id equals the level's
        // dimension is returned.
        for (Map.Entry<String, ResourceLocation> e : DIMENSIONS.entrySet()) {
            if (e.getValue().equals(dimension)) {
                return ScrollForges.rank(e.getKey());
            }
        }
        // -1 for any dimension not in the table.
        return -1;
    }
}
