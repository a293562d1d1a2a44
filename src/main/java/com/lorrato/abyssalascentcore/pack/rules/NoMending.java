/*
 * Stops an anvil from combining any of the four listed items with a stack carrying
 * Enchantments.f_44962_, whether that stack is enchanted directly or is a book storing it.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class NoMending {

    private static final Set<ResourceLocation> ITEMS = Set.of(
        new ResourceLocation("netherman", "azazel_helmet"),
        new ResourceLocation("netherman", "azazel_chestplate"),
        new ResourceLocation("netherman", "azazel_leggings"),
        new ResourceLocation("netherman", "azazel_boots"));

    private NoMending() {
    }

    @SubscribeEvent
    public static void onAnvil(AnvilUpdateEvent event) {
        // Only the left slot is checked against ITEMS and only the right slot for the enchantment,
        // so the reverse order is not caught here.
        if (ITEMS.contains(ForgeRegistries.ITEMS.getKey(event.getLeft().m_41720_()))
            && hasMending(event.getRight())) {
            event.setCanceled(true);
        }
    }

    private static boolean hasMending(ItemStack stack) {
        // Both maps are checked: m_44831_ for the stack's own enchantments, and m_44882_ over
        // m_41163_ for stored ones.
        return EnchantmentHelper.m_44831_(stack).containsKey(Enchantments.f_44962_)
            || EnchantmentHelper.m_44882_(EnchantedBookItem.m_41163_(stack))
                .containsKey(Enchantments.f_44962_);
    }
}
