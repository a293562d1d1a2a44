// Stand-in for Minecraft's PositionalRandomFactory: makes random sources keyed by position or name.
package net.minecraft.world.level.levelgen;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface PositionalRandomFactory {
    RandomSource m_224542_(int x, int y, int z);

    RandomSource m_224540_(String name);

    default RandomSource m_224543_(BlockPos pos) { return m_224542_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    default RandomSource m_224543_(ResourceLocation id) { return m_224540_(id.toString()); }
}
