// Stand-in for Minecraft's RecipeType: a kind of recipe, named by its id.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> f_44107_ = m_44119_("crafting");
    RecipeType<AbstractCookingRecipe> f_44108_ = m_44119_("smelting");

    static <T extends Recipe<?>> RecipeType<T> m_44119_(String id) {
        return new RecipeType<T>() {
            @Override
            public String toString() { return id; }
        };
    }
}
