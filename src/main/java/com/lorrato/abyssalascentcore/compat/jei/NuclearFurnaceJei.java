/*
 * Copies every recipe of Alex's Caves' stock nuclear furnace type from the current client level
 * into JEI's nuclear furnace category, but only when the furnace block entity reports a different
 * recipe type. It reads the recipes from the level, so it depends on a client world being loaded
 * at the moment JEI registers recipes.
 */
package com.lorrato.abyssalascentcore.compat.jei;

import com.github.alexmodguy.alexscaves.compat.jei.AlexsCavesPlugin;
import com.github.alexmodguy.alexscaves.server.block.blockentity.NuclearFurnaceBlockEntity;
import com.github.alexmodguy.alexscaves.server.recipe.ACRecipeRegistry;
import com.github.alexmodguy.alexscaves.server.recipe.NuclearFurnaceRecipe;

import java.util.List;

import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * Adds Alex's Caves' own nuclear furnace recipes to JEI's nuclear furnace
 * category when the furnace block entity runs a different recipe type.
 */
final class NuclearFurnaceJei {

    private NuclearFurnaceJei() {}

    static void register(IRecipeRegistration registration) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // Without a loaded client level there is no recipe manager to read, so nothing is added.
        if (level == null) return;
        RecipeType<NuclearFurnaceRecipe> own = ACRecipeRegistry.NUCLEAR_FURNACE_TYPE.get();
        if (NuclearFurnaceBlockEntity.getRecipeType() == own) return; // the block entity already uses the stock type
        List<NuclearFurnaceRecipe> recipes = level.m_7465_().m_44013_(own);
        // An empty list for the stock type adds nothing to the category.
        if (recipes.isEmpty()) return;
        registration.addRecipes(AlexsCavesPlugin.NUCLEAR_FURNACE_RECIPE_TYPE,
                recipes.stream().map(recipe -> recipe).toList());
    }
}
