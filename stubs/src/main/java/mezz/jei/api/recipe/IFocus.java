// Stand-in for JEI's IFocus: an ingredient in a role that recipe lookups centre on.
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.IIngredientType;

public record IFocus<V>(RecipeIngredientRole role, IIngredientType<V> type, V ingredient) {
    public RecipeIngredientRole getRole() { return role; }
}
