// Stand-in for Alex's Caves' ACRecipeRegistry: the mod's recipe types.
package com.github.alexmodguy.alexscaves.server.recipe;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryObject;

public final class ACRecipeRegistry {
    public static final DeferredRegister<RecipeType<?>> TYPE_DEF_REG = DeferredRegister.create(new ResourceLocation("minecraft", "recipe_type"), "alexscaves");

    public static final RegistryObject<RecipeType<NuclearFurnaceRecipe>> NUCLEAR_FURNACE_TYPE = TYPE_DEF_REG.register("nuclear_furnace",
            () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return "alexscaves:nuclear_furnace";
                }
            });

    private ACRecipeRegistry() {}
}
