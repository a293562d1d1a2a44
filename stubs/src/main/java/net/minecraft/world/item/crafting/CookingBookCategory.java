// Stand-in for Minecraft's CookingBookCategory: recipe book tabs for furnace recipes.
package net.minecraft.world.item.crafting;

public enum CookingBookCategory {
    FOOD, BLOCKS, MISC
}
