/*
 * Checks whether a block position lies inside the horizontal box of a giant_clam structure start
 * referenced from its chunk. The check applies only during generation in a WorldGenRegion of
 * PackLevels.ABYSSAL_SEA, and only for chunks the region accepts through m_7232_. The boxes for
 * the last region and chunk are cached per thread, so repeated queries within one chunk skip the
 * structure lookup.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Tells whether a position in the abyssal sea lies within the horizontal
 * footprint of a Giant Clam structure start.
 */
public final class GiantClamZone {
    private static final ResourceKey<Structure> CLAM = ResourceKey.m_135785_(Registries.f_256944_,
            new ResourceLocation("abyssal_ascent", "giant_clam"));

    // Per-thread cache of the last lookup: region, chunk key, boxes.
    private static final ThreadLocal<Object[]> LAST = ThreadLocal.withInitial(() -> new Object[3]);

    private GiantClamZone() { }

    public static boolean covers(WorldGenLevel level, BlockPos pos) {
        if (!(level instanceof WorldGenRegion region)
                || region.m_6018_().m_46472_() != PackLevels.ABYSSAL_SEA) return false;
        // Shifting right by 4 gives the chunk coordinate and rounds toward negative infinity, so x
        // = −1 lands in chunk −1.
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        // For a chunk the region does not accept, the answer is false without any structure
        // lookup.
        if (!region.m_7232_(cx, cz)) return false;
        for (BoundingBox box : boxesAround(region, new ChunkPos(cx, cz))) {
            // Only x and z are compared, so every height within the box's horizontal extent counts
            // as covered.
            if (pos.m_123341_() >= box.m_162395_() && pos.m_123341_() <= box.m_162399_()
                    && pos.m_123343_() >= box.m_162398_() && pos.m_123343_() <= box.m_162401_()) return true;
        }
        return false;
    }

    private static List<BoundingBox> boxesAround(WorldGenRegion region, ChunkPos centre) {
        Object[] last = LAST.get();
        // An empty slot is read as Long.MIN_VALUE so the comparison below never unboxes null.
        Long cachedKey = last[1] == null ? Long.MIN_VALUE : (Long) last[1];
        // A hit needs the very same region object and the same chunk key.
        if (last[0] == region && centre.m_45588_() == cachedKey) {
            return (List<BoundingBox>) last[2];
        }

        Structure clam = region.m_9598_().m_175515_(Registries.f_256944_).m_6246_(CLAM);
        List<BoundingBox> boxes = new ArrayList<>();
        if (clam != null) {
            StructureManager manager = region.m_6018_().m_215010_().m_220468_(region);
            // Keeps the box of every start the manager reports for this chunk that is the clam
            // structure.
            for (StructureStart start : manager.m_220477_(centre, s -> s == clam)) {
                boxes.add(start.m_73601_());
            }
        }
        // One entry per thread, overwritten on every miss. The returned list is the cached one, so
        // callers must not modify it.
        last[0] = region;
        last[1] = centre.m_45588_();
        last[2] = boxes;
        return boxes;
    }
}
