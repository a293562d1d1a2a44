/*
 * Keeps jigsaw structures from the netherman namespace under a roof eight blocks below the value
 * from m_151558_. start lowers a start position when the pool's tallest height would cross that
 * roof. The namespace is detected either from a placed piece's element text or from the pool's
 * registry key.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;

public final class NethermanRoof {

    private static final int MARGIN = 8;
    private static final String NAMESPACE = "netherman:";

    private NethermanRoof() {}

    public static int roof(LevelHeightAccessor heights) {
        return heights.m_151558_() - MARGIN;
    }

    public static boolean isNetherman(PoolElementStructurePiece start) {
        return start.m_209918_().toString().contains(NAMESPACE);
    }

    public static boolean isNetherman(Holder<StructureTemplatePool> pool) {
        // Pools without a registry key count as not netherman.
        return pool.m_203543_()
                .map(key -> key.m_135782_().m_135827_().equals("netherman"))
                .orElse(false);
    }

    public static BlockPos start(Structure.GenerationContext context, Holder<StructureTemplatePool> pool, BlockPos pos) {
        if (!isNetherman(pool)) return pos;
        int tallest = pool.m_203334_().m_227357_(context.f_226625_());
        int top = roof(context.f_226629_());
        // For example, a roof at 312 and tallest 40 move a start at y=290 down to 272; x and z are
        // kept.
        return pos.m_123342_() + tallest > top
                ? new BlockPos(pos.m_123341_(), top - tallest, pos.m_123343_())
                : pos;
    }
}
