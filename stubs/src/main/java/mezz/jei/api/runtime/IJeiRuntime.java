// Stand-in for JEI's IJeiRuntime: JEI's live parts once the game has loaded.
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IIngredientManager getIngredientManager();

    IJeiHelpers getJeiHelpers();

    IRecipesGui getRecipesGui();
}
