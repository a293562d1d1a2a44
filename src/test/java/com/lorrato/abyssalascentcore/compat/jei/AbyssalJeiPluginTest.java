/*
 * The JEI plugin on the booted stand-in host, driven the way JEI drives it: recipe registration,
 * then the runtime, which hides the listed items that exist and lets the lore page open recipes.
 * With a client level joined, the nuclear furnace's own recipes go to JEI's nuclear furnace
 * category when the furnace is set to cook another type.
 */
package com.lorrato.abyssalascentcore.compat.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexmodguy.alexscaves.compat.jei.AlexsCavesPlugin;
import com.github.alexmodguy.alexscaves.server.block.blockentity.NuclearFurnaceBlockEntity;
import com.github.alexmodguy.alexscaves.server.recipe.NuclearFurnaceRecipe;
import com.github.teamfossilsarcheology.fossil.item.ModItems;
import com.lorrato.abyssalascentcore.TestClient;
import com.lorrato.abyssalascentcore.TestServer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;
import mezz.jei.api.runtime.IJeiHelpers;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/**
 * Two tests drive AbyssalJeiPlugin through hand-built JEI interfaces instead of a running JEI. A
 * single Jei object acts as runtime, ingredient manager, helpers, recipes screen and focus
 * factory, and logs what gets hidden and what gets shown. Anonymous IRecipeRegistration instances
 * gather the recipes the plugin adds. The second test changes global state, namely Minecraft's
 * level and the furnace's configured type, and sets both back in a finally block.
 */
class AbyssalJeiPluginTest {

    /**
     * Never read by the tests; it is kept so that TestServer.get runs each time a test instance is
     * built.
     */
    private final TestServer server = TestServer.get();

    /** What JEI would be told, kept in lists. */
    private static final class Jei implements IJeiRuntime, IIngredientManager, IJeiHelpers, IRecipesGui, IFocusFactory {
        final List<Object> removed = new ArrayList<>();
        final List<IFocus<?>> shown = new ArrayList<>();
        @Override public IIngredientManager getIngredientManager() { return this; }
        @Override public IJeiHelpers getJeiHelpers() { return this; }
        @Override public IRecipesGui getRecipesGui() { return this; }
        @Override public IFocusFactory getFocusFactory() { return this; }
        /**
         * The ingredient type is ignored; only the ingredients themselves are logged.
         */
        @Override public <V> void removeIngredientsAtRuntime(mezz.jei.api.ingredients.IIngredientType<V> type, Collection<V> ingredients) { removed.addAll(ingredients); }
        @Override public <V> void show(IFocus<V> focus) { shown.add(focus); }
    }

    @Test
    void pluginHidesPresentItemsAndOpensLoreRecipesOnceTheRuntimeExists() {
        AbyssalJeiPlugin plugin = new AbyssalJeiPlugin();
        assertEquals(new ResourceLocation("abyssal_ascent", "jei"), plugin.getPluginUid());

        // No client level on a server: the nuclear furnace adds no recipes.
        List<Object> added = new ArrayList<>();
        plugin.registerRecipes(new IRecipeRegistration() {
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> recipes) { added.addAll(recipes); }
        });
        assertTrue(added.isEmpty());

        Jei jei = new Jei();
        // LoreJei is called before the plugin has been given any runtime, so it has nothing to
        // show recipes through.
        LoreJei.showRecipes(new ItemStack(Items.f_42009_));
        assertTrue(jei.shown.isEmpty(), "before the runtime, showing recipes does nothing");
        // Of the listed items only Fossils' Dinopedia is present, and it alone is hidden.
        plugin.onRuntimeAvailable(jei);
        assertEquals(1, jei.removed.size());
        // The item that was removed is checked by identity against the Dinopedia item held in its
        // registry object.
        assertSame(ModItems.DINOPEDIA.get(), ((ItemStack) jei.removed.get(0)).m_41720_());

        ItemStack lore = new ItemStack(Items.f_42009_);
        LoreJei.showRecipes(lore);
        assertEquals(1, jei.shown.size());
        // Opening with the role OUTPUT lists the recipes that produce the lore item.
        assertEquals(RecipeIngredientRole.OUTPUT, jei.shown.get(0).getRole());
        // The focus holds the same stack instance that was passed in.
        assertSame(lore, jei.shown.get(0).ingredient());
    }

    @Test
    void nuclearFurnaceRecipesComeFromTheClientLevelWhenTheFurnaceCooksAnotherType() {
        NuclearFurnaceRecipe nuclear = new NuclearFurnaceRecipe(new ResourceLocation("abyssal_ascent", "nuclear_jei"),
                Ingredient.m_43929_(Items.f_42009_), new ItemStack(Items.f_151052_), 0.1F, 200);
        ClientLevel level = TestClient.level(Level.f_46428_, -64, 384);
        // The client level's recipe list now holds only the nuclear recipe.
        level.m_7465_().m_44024_(List.of(nuclear));
        Map<RecipeType<?>, List<Object>> added = new HashMap<>();
        IRecipeRegistration jei = new IRecipeRegistration() {
            @Override public <T> void addRecipes(RecipeType<T> type, List<T> recipes) {
                added.computeIfAbsent(type, t -> new ArrayList<>()).addAll(recipes);
            }
        };
        AbyssalJeiPlugin plugin = new AbyssalJeiPlugin();
        // The plugin reads its recipes from Minecraft's current level, so this must be set before
        // registerRecipes is called.
        Minecraft.m_91087_().setLevel(level);
        try {
            plugin.registerRecipes(jei);
            // computeIfAbsent would create an entry even for an empty list, so an empty map means
            // addRecipes was never called at all.
            assertTrue(added.isEmpty(), "cooking its own type, Alex's Caves' plugin already lists them");
            // Any type other than the nuclear furnace's own will do; here it is a vanilla recipe
            // type.
            NuclearFurnaceBlockEntity.configuredType = net.minecraft.world.item.crafting.RecipeType.f_44108_;
            plugin.registerRecipes(jei);
            // Exactly one category gets recipes, and it holds only the nuclear recipe.
            assertEquals(Map.of(AlexsCavesPlugin.NUCLEAR_FURNACE_RECIPE_TYPE, List.of(nuclear)), added);
            added.clear();
            level.m_7465_().m_44024_(List.of());
            plugin.registerRecipes(jei);
            assertTrue(added.isEmpty(), "no recipes of the furnace's own type");
        } finally {
            // Both values are static and shared with other tests, so they go back to null even
            // when an assertion fails.
            NuclearFurnaceBlockEntity.configuredType = null;
            Minecraft.m_91087_().setLevel(null);
        }
    }
}
