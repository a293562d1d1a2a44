// Stand-in for Minecraft's CraftingBookCategory: recipe book tabs for crafting recipes.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC
}
