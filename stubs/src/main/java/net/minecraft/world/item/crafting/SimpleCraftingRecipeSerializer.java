// Stand-in for Minecraft's SimpleCraftingRecipeSerializer: serializes a code recipe by its id and category only.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    private final Factory<T> constructor;

    public SimpleCraftingRecipeSerializer(Factory<T> constructor) { this.constructor = constructor; }

    @Override
    public T m_6729_(ResourceLocation id, JsonObject json) {
        String name = json.has("category") ? json.get("category").getAsString() : "misc";
        CraftingBookCategory category = CraftingBookCategory.MISC;
        // Names are matched case-insensitively against the enum constants, so "MISC" is accepted
        // here, while the game accepts only its lowercase serialized names.
        for (CraftingBookCategory c : CraftingBookCategory.values()) if (c.name().equalsIgnoreCase(name)) category = c;
        return constructor.m_246218_(id, category);
    }

    @Override
    public T m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
        return constructor.m_246218_(id, buf.m_130066_(CraftingBookCategory.class));
    }

    @Override
    public void m_6178_(FriendlyByteBuf buf, T recipe) { buf.m_130068_(recipe.m_245232_()); }

    @FunctionalInterface
    public interface Factory<T extends CraftingRecipe> {
        T m_246218_(ResourceLocation id, CraftingBookCategory category);
    }
}
