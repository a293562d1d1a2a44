// Stand-in for JEI's IFocusFactory: makes recipe focuses.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public interface IFocusFactory {
    default <V> IFocus<V> createFocus(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
        return new IFocus<>(role, type, ingredient);
    }
}
