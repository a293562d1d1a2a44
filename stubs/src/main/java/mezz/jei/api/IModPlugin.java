// Stand-in for JEI's IModPlugin: a mod's hooks into JEI's registration and runtime.
package mezz.jei.api;

import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import net.minecraft.resources.ResourceLocation;

public interface IModPlugin {
    ResourceLocation getPluginUid();

    default void registerRecipes(IRecipeRegistration registration) {
    }

    default void onRuntimeAvailable(IJeiRuntime runtime) {
    }
}
