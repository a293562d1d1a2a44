/*
 * Looks up the underwater_mines structure by id and asks the level's structure manager whether a
 * valid start of it covers the position.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.levelgen.structure.Structure;

/** Whether a position sits inside the underwater mines (by structure bounding box). */
public final class MineBounds {
    private static final ResourceLocation MINES = new ResourceLocation("abyssal_ascent", "underwater_mines");

    private MineBounds() {
    }

    public static boolean inMine(ServerLevel level, BlockPos pos) {
        // When no structure with that id is registered, this yields null and the method returns
        // false.
        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(MINES);
        return structure != null && level.m_215010_().m_220524_(pos, structure).m_73603_();
    }
}
