// Stand-in for Forge's BrewingRecipeRegistry: the list of mod brewing recipes.
package net.minecraftforge.common.brewing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class BrewingRecipeRegistry {
    private static final List<IBrewingRecipe> recipes = new ArrayList<>();

    public static boolean addRecipe(IBrewingRecipe recipe) { return recipes.add(recipe); }

    public static List<IBrewingRecipe> getRecipes() { return Collections.unmodifiableList(recipes); }

    /** The first recipe's output for this input and ingredient, or the empty stack. */
    public static ItemStack getOutput(ItemStack input, ItemStack ingredient) {
        for (IBrewingRecipe r : recipes) {
            if (r.isInput(input) && r.isIngredient(ingredient)) {
                ItemStack out = r.getOutput(input, ingredient);
                if (!out.m_41619_()) return out;
            }
        }
        return ItemStack.f_41583_;
    }
}
