// Stand-in for Alex's Mobs' AMItemRegistry: the mod's items the code looks up by id, and the brewing recipe with the bone serpent tooth the mod adds at common setup.
package com.github.alexthe666.alexsmobs.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.brewing.IBrewingRecipe;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "alexsmobs", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AMItemRegistry {
    public static final DeferredRegister<Item> DEF_REG = DeferredRegister.create(ForgeRegistries.ITEMS, "alexsmobs");

    public static final RegistryObject<Item> BONE_SERPENT_TOOTH = DEF_REG.register("bone_serpent_tooth", () -> new Item(new Item.Properties()));

    private AMItemRegistry() {}

    /** A brew with the tooth as its ingredient; the stand-in does not model the potion, so the input comes back as it was. */
    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        BrewingRecipeRegistry.addRecipe(new IBrewingRecipe() {
            @Override public boolean isInput(ItemStack input) { return !input.m_41619_(); }
            @Override public boolean isIngredient(ItemStack ingredient) { return ingredient.m_150930_(BONE_SERPENT_TOOTH.get()); }
            @Override public ItemStack getOutput(ItemStack input, ItemStack ingredient) { return input.m_41777_(); }
        });
    }
}
