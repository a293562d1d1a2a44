/*
 * Connects the mod to JEI. During recipe registration it adds nuclear furnace recipes, but only if
 * Alex's Caves is loaded. When the runtime becomes available it first passes the runtime to
 * LoreJei and then strips a fixed list of items from the ingredient list.
 */
package com.lorrato.abyssalascentcore.compat.jei;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * JEI plugin: hands the runtime to LoreJei, removes a few items from JEI's
 * ingredient list, and adds the nuclear furnace recipes when Alex's Caves is loaded.
 */
@JeiPlugin
public class AbyssalJeiPlugin implements IModPlugin {

    private static final ResourceLocation ID = new ResourceLocation("abyssal_ascent", "jei");

    /** Items removed from JEI's ingredient list at runtime. */
    private static final String[] HIDDEN = {
            "pipez:energy_pipe",
            "pipez:gas_pipe",
            "pipez:universal_pipe",
            "relics:space_dissector",
            "netherman:manipulator_stick",
            "fossil:dinopedia"
    };

    @Override
    public ResourceLocation getPluginUid() {
        return ID;
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // The mod check keeps NuclearFurnaceJei, which refers to Alex's Caves classes, from being
        // loaded and run when that mod is absent.
        if (ModList.get().isLoaded("alexscaves")) NuclearFurnaceJei.register(registration);
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        LoreJei.setRuntime(runtime);
        List<ItemStack> hidden = new ArrayList<>();
        for (String id : HIDDEN) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            // An id from a mod that isn't loaded resolves to an item whose stack is empty, so such
            // ids are skipped rather than passed to JEI.
            if (item != null && !new ItemStack(item).m_41619_()) hidden.add(new ItemStack(item));
        }
        if (!hidden.isEmpty()) {
            // Nothing is sent to JEI when every listed item is missing.
            runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
        }
    }
}
