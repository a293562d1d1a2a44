// Stand-in for Alex's Caves' NuclearFurnaceRecipe: a cooking recipe of the nuclear furnace type.
package com.github.alexmodguy.alexscaves.server.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class NuclearFurnaceRecipe extends AbstractCookingRecipe {
    public NuclearFurnaceRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        super(ACRecipeRegistry.NUCLEAR_FURNACE_TYPE.get(), id, "", CookingBookCategory.MISC, ingredient, result, experience, cookingTime);
    }

    /** The stand-in reads no recipe files, so it has no serializer. */
    @Override
    public RecipeSerializer<?> m_7707_() { return null; }
}
