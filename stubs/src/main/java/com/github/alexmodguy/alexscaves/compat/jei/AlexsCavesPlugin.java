// Stand-in for Alex's Caves' JEI plugin: its JEI recipe types.
package com.github.alexmodguy.alexscaves.compat.jei;

import com.github.alexmodguy.alexscaves.server.recipe.NuclearFurnaceRecipe;
import mezz.jei.api.recipe.RecipeType;

public final class AlexsCavesPlugin {
    public static final RecipeType<NuclearFurnaceRecipe> NUCLEAR_FURNACE_RECIPE_TYPE =
            RecipeType.create("alexscaves", "nuclear_furnace", NuclearFurnaceRecipe.class);

    private AlexsCavesPlugin() {}
}
