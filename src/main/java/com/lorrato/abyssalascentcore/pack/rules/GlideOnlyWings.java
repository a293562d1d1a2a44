/*
 * Blocks using Items.f_42688_ while m_21255_ holds for the player and the chest slot holds one of
 * the WINGS items. isGlideOnly is public, so other code can ask the same question of any stack.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class GlideOnlyWings {

    private static final Set<ResourceLocation> WINGS = Set.of(
        new ResourceLocation("netherman", "azazel_chestplate"),
        new ResourceLocation("traveloptics", "forlorn_harbinger_robe"));

    private GlideOnlyWings() {
    }

    public static boolean isGlideOnly(ItemStack stack) {
        // A stack failing the m_41619_ check returns false before any registry lookup, and items
        // are matched by registry id, so items from absent mods never match.
        return !stack.m_41619_() && WINGS.contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    /**
     * HIGH priority runs this ahead of normal-priority listeners, and cancelling with FAIL stops
     * the item use.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onUseRocket(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        if (event.getItemStack().m_150930_(Items.f_42688_)
            && player.m_21255_()
            && isGlideOnly(player.m_6844_(EquipmentSlot.CHEST))) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }
}
