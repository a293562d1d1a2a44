// Stand-in for Minecraft's CraftingRecipe: a recipe made in a crafting grid.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    @Override
    default RecipeType<?> m_6671_() { return RecipeType.f_44107_; }

    CraftingBookCategory m_245232_();
}
