/*
 * Exposes the chest flag and inventory added onto a Hippocampus; HippocampusChest rebuilds the
 * inventory after changing the flag, so its size follows.
 */
package com.lorrato.abyssalascentcore.compat.hippocampus;

import net.minecraft.world.SimpleContainer;

/**
 * Access to the chest state added to a Hippocampus.
 */
public interface ChestedHippocampus {
	boolean aacore$hasChest();

	void aacore$setChest(boolean hasChest);

	/** The backing container, rebuilt by {@link #aacore$rebuildInventory()}. */
	SimpleContainer aacore$inventory();

	void aacore$rebuildInventory();
}
