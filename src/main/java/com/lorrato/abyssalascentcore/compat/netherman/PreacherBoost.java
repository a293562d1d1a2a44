/*
 * Rations the Azazel chestplate's boost. allow() permits one boost per flight and records that in
 * the player's persistent data. The client player tick keeps the chestplate's cooldown full while
 * that flag is set, and clears the flag once the player stands on the ground.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Limits the Azazel chestplate's boost to one use per flight while fall
 * flying with an empty hand; the chestplate stays on cooldown until the
 * player lands.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class PreacherBoost {

    public static final int COOLDOWN_TICKS = 10 * 20;
    public static final double DISTANCE_MULTIPLIER = 2.0;

    /** Whether the boost was already used in this flight. Cleared when the player touches the ground. */
    private static final String SPENT = "abyssal_ascent_preacher_boost_spent";

    private static final ResourceLocation CHESTPLATE = new ResourceLocation("netherman", "azazel_chestplate");

    private PreacherBoost() {}

    /** Whether the boost may be used now; marks it spent when it is. */
    public static boolean allow(Player player, InteractionHand hand) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        // Gliding without the chestplate, or with something in the hand being used, is not limited
        // here and is always allowed.
        if (!player.m_21255_() || !isChestplate(chest) || !player.m_21120_(hand).m_41619_()) return true;
        // The boost is refused if it was already spent in this flight or if the chestplate is
        // still on cooldown.
        if (player.getPersistentData().m_128471_(SPENT) || player.m_36335_().m_41519_(chest.m_41720_())) {
            return false;
        }
        player.getPersistentData().m_128379_(SPENT, true);
        return true;
    }

    /**
     * On the client, keeps the chestplate on cooldown while the boost is spent
     * and clears the spent flag once the player is on the ground.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (event.phase != TickEvent.Phase.END || !player.m_9236_().f_46443_ || !player.getPersistentData().m_128471_(SPENT)) {
            return;
        }
        Item chestplate = ForgeRegistries.ITEMS.getValue(CHESTPLATE);
        if (chestplate != null && chestplate != Items.f_41852_) {
            // The cooldown is reset to the full 200 ticks on every tick while the flag is set, so
            // it only starts running down after landing: landing at tick 0 lets it expire at tick
            // 200.
            player.m_36335_().m_41524_(chestplate, COOLDOWN_TICKS);
        }
        // The flag is cleared after the cooldown is set, so the landing tick still applies one
        // last full cooldown.
        if (player.m_20096_()) player.getPersistentData().m_128473_(SPENT);
    }

    private static boolean isChestplate(ItemStack stack) {
        return !stack.m_41619_() && CHESTPLATE.equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }
}
