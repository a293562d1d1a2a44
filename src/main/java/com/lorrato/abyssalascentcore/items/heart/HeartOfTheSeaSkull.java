/*
 * Single skull type given to both heart blocks' parent constructors, so they share it.
 */
package com.lorrato.abyssalascentcore.items.heart;

import net.minecraft.world.level.block.SkullBlock;

/**
 * The skull type for the Heart of the Sea, shared by the floor block and the wall block.
 */
public enum HeartOfTheSeaSkull implements SkullBlock.Type {
    HEART_OF_THE_SEA
}
