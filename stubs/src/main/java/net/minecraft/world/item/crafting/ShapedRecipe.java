// Stand-in for Minecraft's ShapedRecipe: a crafting pattern of ingredients in a width-by-height grid.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final CraftingBookCategory category;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, CraftingBookCategory category, int width, int height,
                        NonNullList<Ingredient> recipeItems, ItemStack result) {
        this.id = id;
        this.group = group;
        this.category = category;
        this.width = width;
        this.height = height;
        this.recipeItems = recipeItems;
        this.result = result;
    }

    public int m_44220_() { return width; }

    @Override public ResourceLocation m_6423_() { return id; }
    @Override public CraftingBookCategory m_245232_() { return category; }
    /**
     * Gives null, where the game returns the shaped recipe serializer.
     */
    @Override public RecipeSerializer<?> m_7707_() { return null; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
    @Override public NonNullList<Ingredient> m_7527_() { return recipeItems; }
    @Override public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    @Override public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return result.m_41777_(); }

    @Override
    public boolean m_5818_(CraftingContainer grid, Level level) {
        // Only the pattern as written is tried at each offset, while the game also tries it
        // mirrored left to right.
        for (int ox = 0; ox <= grid.m_39347_() - width; ox++) {
            for (int oy = 0; oy <= grid.m_39346_() - height; oy++) {
                if (matches(grid, ox, oy)) return true;
            }
        }
        return false;
    }

    private boolean matches(CraftingContainer grid, int ox, int oy) {
        for (int x = 0; x < grid.m_39347_(); x++) {
            for (int y = 0; y < grid.m_39346_(); y++) {
                int rx = x - ox, ry = y - oy;
                Ingredient want = rx >= 0 && ry >= 0 && rx < width && ry < height ? recipeItems.get(rx + ry * width) : Ingredient.f_43901_;
                if (!want.test(grid.m_8020_(x + y * grid.m_39347_()))) return false;
            }
        }
        return true;
    }
}
