// Stand-in for JEI's IJeiHelpers: JEI's helper factories.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IFocusFactory;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();
}
