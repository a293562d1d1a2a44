/*
 * Supplies the block used for the bridge supports, resolved lazily on the first call and cached
 * for every later call.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The log the bridge's supports are built of: Alex's Caves' thornwood log
 * when it is registered, otherwise a vanilla fallback.
 */
public final class ForlornBridgeLogs {

    private static Block log;

    private ForlornBridgeLogs() {
    }

    public static Block log() {
        if (log == null) {
            Block thornwood = ForgeRegistries.BLOCKS.getValue(
                    new ResourceLocation("alexscaves", "thornwood_log"));
            // Null or the compared vanilla block both mean the thornwood log is absent, and the
            // other vanilla block is used instead.
            log = thornwood == null || thornwood == Blocks.f_50016_
                    ? Blocks.f_50009_
                    : thornwood;
        }
        return log;
    }
}
