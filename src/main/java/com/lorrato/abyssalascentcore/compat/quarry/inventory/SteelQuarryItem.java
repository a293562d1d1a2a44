/*
 * The item that places the steel quarry block. It is a plain block item; the steel quarry's
 * larger storage comes from the block it places, not from the item.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;

/** The steel quarry's block item. */
public class SteelQuarryItem extends BlockItem {

    public SteelQuarryItem(Block block, Properties properties) {
        super(block, properties);
    }
}
