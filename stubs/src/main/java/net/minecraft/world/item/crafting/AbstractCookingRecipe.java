// Stand-in for Minecraft's AbstractCookingRecipe: one ingredient cooked into a result over time for experience.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class AbstractCookingRecipe implements Recipe<Container> {
    protected final RecipeType<?> f_43726_;
    protected final ResourceLocation f_43727_;
    /**
     * The category is kept but no method returns it, and none returns the group, experience or
     * cooking time; the game's class has category(), getGroup(), getExperience() and
     * getCookingTime().
     */
    private final CookingBookCategory category;
    protected final String f_43728_;
    protected final Ingredient f_43729_;
    protected final ItemStack f_43730_;
    protected final float f_43731_;
    protected final int f_43732_;

    public AbstractCookingRecipe(RecipeType<?> type, ResourceLocation id, String group, CookingBookCategory category,
                                 Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.f_43726_ = type;
        this.f_43727_ = id;
        this.category = category;
        this.f_43728_ = group;
        this.f_43729_ = ingredient;
        this.f_43730_ = result;
        this.f_43731_ = experience;
        this.f_43732_ = cookingTime;
    }

    @Override public boolean m_5818_(Container container, Level level) { return f_43729_.test(container.m_8020_(0)); }
    @Override public ItemStack m_5874_(Container container, RegistryAccess access) { return f_43730_.m_41777_(); }
    @Override public boolean m_8004_(int width, int height) { return true; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return f_43730_; }
    @Override public ResourceLocation m_6423_() { return f_43727_; }
    @Override public RecipeType<?> m_6671_() { return f_43726_; }
    @Override public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        list.add(f_43729_);
        return list;
    }
}
