package com.lorrato.abyssalascentcore.compat.quarry.descent;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Identifies one quarry by its dimension and position.
 */
record QuarryKey(ResourceKey<Level> dimension, BlockPos pos) {}
