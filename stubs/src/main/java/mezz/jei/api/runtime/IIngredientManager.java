// Stand-in for JEI's IIngredientManager: the ingredients JEI lists.
package mezz.jei.api.runtime;

import java.util.Collection;
import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientManager {
    <V> void removeIngredientsAtRuntime(IIngredientType<V> type, Collection<V> ingredients);
}
