/*
 * Finds the Nuclear Furnace recipe that matches one input stack, searching only Alex's Caves'
 * nuclear furnace recipe type, so no other cooking recipe can match.
 */
package com.lorrato.abyssalascentcore.compat.nuclear;

import com.github.alexmodguy.alexscaves.server.recipe.ACRecipeRegistry;
import com.github.alexmodguy.alexscaves.server.recipe.NuclearFurnaceRecipe;

import java.util.Optional;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Our own smelting lookups over the Nuclear Furnace's recipe type alone. Nothing is inserted into
 * the vanilla smelting manager.
 */
public final class NuclearFurnaceRecipes {

    private NuclearFurnaceRecipes() {
    }

    /** The Nuclear Furnace recipe for this input in this level, when it has one. */
    public static Optional<AbstractCookingRecipe> own(Level level, ItemStack input) {
        // A null level, or an input for which m_41619_ is true, gives an empty result with no
        // lookup. The input itself must not be null, because m_41619_ is called on it.
        if (level == null || input.m_41619_()) {
            return Optional.empty();
        }
        RecipeType<NuclearFurnaceRecipe> type = (RecipeType<NuclearFurnaceRecipe>) ACRecipeRegistry.NUCLEAR_FURNACE_TYPE.get();
        // The input is wrapped in a one-slot SimpleContainer for matching. The map step only
        // widens the Optional's type to AbstractCookingRecipe and returns the recipe unchanged.
        return level.m_7465_()
                .m_44015_(type,
                        new SimpleContainer(input), level)
                .map(recipe -> recipe);
    }
}
