/*
 * The nuclear furnace's own recipes on the booted stand-in server: a stack finds the recipe of
 * Alex's Caves' nuclear furnace type that matches it, and only that type.
 */
package com.lorrato.abyssalascentcore.compat.nuclear;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.server.recipe.NuclearFurnaceRecipe;
import com.lorrato.abyssalascentcore.TestServer;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import org.junit.jupiter.api.Test;

class NuclearFurnaceRecipesTest {

    private final TestServer server = TestServer.get();

    @Test
    void ownFindsOnlyNuclearFurnaceRecipes() {
        NuclearFurnaceRecipe nuclear = new NuclearFurnaceRecipe(new ResourceLocation("abyssal_ascent", "nuclear_test"),
                Ingredient.m_43929_(Items.f_42009_), new ItemStack(Items.f_151052_), 0.1F, 200);
        AbstractCookingRecipe smelting = new AbstractCookingRecipe(RecipeType.f_44108_,
                new ResourceLocation("abyssal_ascent", "smelting_test"), "", CookingBookCategory.MISC,
                Ingredient.m_43929_(Items.f_42364_), new ItemStack(Items.f_151052_), 0.1F, 200) {
            @Override public RecipeSerializer<?> m_7707_() { return null; }
        };
        server.overworld.m_7465_().m_44024_(List.<Recipe<?>>of(nuclear, smelting));

        assertEquals(Optional.of(nuclear), NuclearFurnaceRecipes.own(server.overworld, new ItemStack(Items.f_42009_)));
        // A smelting recipe is not the furnace's own, an empty stack or no level gives nothing.
        assertTrue(NuclearFurnaceRecipes.own(server.overworld, new ItemStack(Items.f_42364_)).isEmpty());
        assertTrue(NuclearFurnaceRecipes.own(server.overworld, ItemStack.f_41583_).isEmpty());
        assertTrue(NuclearFurnaceRecipes.own(null, new ItemStack(Items.f_42009_)).isEmpty());
    }
}
