/*
 * Lets the interaction hooks reach a quarry block entity's QuarryInventory through one accessor.
 */
package com.lorrato.abyssalascentcore.compat.quarry.inventory;

/**
 * Implemented by quarry block entities that carry a {@link QuarryInventory};
 * lets the interaction hooks reach that inventory.
 */
public interface QuarryInventoryHolder {

    QuarryInventory aacore$inventory();
}
