/*
 * Answers whether Cataclysm's Sunken City structure set could place a structure near a block
 * position, by looking the set up in the server's registries and asking the chunk generator's
 * structure state.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * Whether a Sunken City may be placed close to a site.
 */
public final class SunkenCityClearance {

    /** Cataclysm's Sunken City structure set. */
    private static final ResourceKey<StructureSet> SUNKEN_CITY = ResourceKey.m_135785_(
            Registries.f_256998_,
            new ResourceLocation("cataclysm", "sunken_city"));

    /** The chunk radius searched around a site. */
    private static final int CHUNKS = 10;

    private SunkenCityClearance() {
    }

    /** Whether the city's structure set places within a chunk radius of here; false when it is not registered. */
    public static boolean near(WorldGenLevel level, BlockPos pos) {
        ServerLevel server = level.m_6018_();
        Optional<Holder.Reference<StructureSet>> set = server.m_9598_()
                .m_175515_(Registries.f_256998_)
                .m_203636_(SUNKEN_CITY);
        // An absent registry entry short-circuits to false before the generator is asked. The >> 4
        // shifts turn block into chunk coordinates, flooring negatives: x = -17 gives chunk -2,
        // and the search covers CHUNKS around it.
        return !set.isEmpty() && server.m_7726_().m_255415_().m_254936_(
                set.get(), pos.m_123341_() >> 4, pos.m_123343_() >> 4, CHUNKS);
    }
}
