/*
 * The anvil as a reforge station. pairing looks at the anvil's two inputs: a reforge hammer (see
 * HammerStacks) in one and, in the other, an item Reforged has tiers for; it names the item's slot
 * and the tier the item holds now (null while it holds none). reforge rolls a new tier for the
 * paired item of the player's open anvil, weighted by each tier's weight, stores it the way
 * CommonReforge does (Tier under the Reforged tag element), wears the hammer by one point of its
 * pooled durability, takes cost() experience points and tells the player's client what landed.
 * Creative players neither pay nor wear the hammer.
 */
package com.lorrato.abyssalascentcore.pack.reforge;

import com.lorrato.abyssalascentcore.config.ReforgeConfig;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import com.stereowalker.tiered.Reforged;
import com.stereowalker.tiered.api.PotentialAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class ReforgeStation {

    private static final String TAG = "Reforged";

    private ReforgeStation() {}

    /** The item's input slot (0 or 1) and the tier it holds now, null when it holds none. */
    public record Pairing(int itemSlot, ResourceLocation tier) {}

    /** The pairing the two anvil inputs make, or null when they make none. */
    public static Pairing pairing(ItemStack first, ItemStack second) {
        if (first == null || second == null || first.m_41619_() || second.m_41619_()) return null;
        if (HammerStacks.isHammer(second.m_41720_()) && !options(first.m_41720_()).isEmpty()) {
            return new Pairing(0, tierOf(first));
        }
        if (HammerStacks.isHammer(first.m_41720_()) && !options(second.m_41720_()).isEmpty()) {
            return new Pairing(1, tierOf(second));
        }
        return null;
    }

    /** The ids of the tiers Reforged may roll on the item, in Reforged's order. */
    public static List<ResourceLocation> options(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        if (id == null || HammerStacks.isHammer(item)) return List.of();
        List<ResourceLocation> out = new ArrayList<>();
        for (Map.Entry<ResourceLocation, PotentialAttribute> tier : Reforged.TIER_DATA.getTiers().entrySet()) {
            if (tier.getValue().isValid(id)) out.add(tier.getKey());
        }
        return out;
    }

    /** Experience points per press. */
    public static int cost() {
        return ReforgeConfig.xpCost();
    }

    public static boolean canAfford(Player player) {
        return player.m_150110_().f_35937_ || player.f_36079_ >= cost();
    }

    /**
     * Rolls a new tier on the item paired in the player's open anvil. Returns the tier rolled, or
     * null when nothing was rolled (no anvil, no pairing, no weighted tier, or not enough
     * experience).
     */
    public static ResourceLocation reforge(ServerPlayer player) {
        AbstractContainerMenu menu = player.f_36096_;
        if (!(menu instanceof AnvilMenu)) return null;
        Pairing pairing = pairing(menu.m_38853_(0).m_7993_(), menu.m_38853_(1).m_7993_());
        if (pairing == null || !canAfford(player)) return null;
        ItemStack item = menu.m_38853_(pairing.itemSlot()).m_7993_();
        ItemStack hammer = menu.m_38853_(1 - pairing.itemSlot()).m_7993_();

        ResourceLocation rolled = roll(options(item.m_41720_()), player.m_217043_().m_188503_(Integer.MAX_VALUE));
        if (rolled == null) return null;
        item.m_41698_(TAG).m_128359_("Tier", rolled.toString());
        if (!player.m_150110_().f_35937_) {
            player.m_6756_(-cost());
            HammerStacks.wear(hammer);
        }
        menu.m_38946_();
        AbyssalNetwork.sendReforgeRolled(player, rolled);
        return rolled;
    }

    /** Picks a tier by weight; seed is any non-negative number. Null when no tier has weight. */
    static ResourceLocation roll(List<ResourceLocation> tiers, int seed) {
        int total = 0;
        for (ResourceLocation id : tiers) total += Math.max(0, Reforged.TIER_DATA.getTiers().get(id).getWeight());
        if (total <= 0) return null;
        int at = seed % total;
        for (ResourceLocation id : tiers) {
            at -= Math.max(0, Reforged.TIER_DATA.getTiers().get(id).getWeight());
            if (at < 0) return id;
        }
        return null;
    }

    private static ResourceLocation tierOf(ItemStack stack) {
        CompoundTag tag = stack.m_41737_(TAG);
        return tag == null || !tag.m_128441_("Tier") ? null : ResourceLocation.m_135820_(tag.m_128461_("Tier"));
    }
}
