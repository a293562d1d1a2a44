// Stand-in for JEI's IRecipesGui: the recipe screen, opened on a focus.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocus;

public interface IRecipesGui {
    <V> void show(IFocus<V> focus);
}
