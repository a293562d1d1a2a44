/*
 * Holds the JEI runtime in a static field that is set once JEI reports it ready, so any code can
 * later open JEI's recipe screen focused on an item as an output.
 */
package com.lorrato.abyssalascentcore.compat.jei;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.world.item.ItemStack;

/** Keeps JEI's runtime so recipes can be shown from outside the plugin. */
public final class LoreJei {

    private static IJeiRuntime runtime;

    private LoreJei() {}

    static void setRuntime(IJeiRuntime value) {
        runtime = value;
    }

    /** Open JEI on every recipe that has {@code stack} as an output. */
    public static void showRecipes(ItemStack stack) {
        // Before JEI has delivered its runtime, or if it never does, the call does nothing.
        if (runtime == null) return;
        IFocusFactory focuses = runtime.getJeiHelpers().getFocusFactory();
        runtime.getRecipesGui().show(
                focuses.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
    }
}
