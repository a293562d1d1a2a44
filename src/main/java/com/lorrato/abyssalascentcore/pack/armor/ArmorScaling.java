/*
 * Rewrites the attribute modifiers that an armor stack reports for its own slot, using the
 * per-piece Stats from ArmorTiers. The item's default modifiers for armor, toughness, knockback
 * and, when present, mana are removed and replaced with one addition each. Pieces without Stats,
 * and all items while scaling is off in ArmorConfig, keep their defaults.
 */
package com.lorrato.abyssalascentcore.pack.armor;

import com.lorrato.abyssalascentcore.config.ArmorConfig;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Replaces the default attribute modifiers of the armor pieces configured in armor_tiers.json with the
    values of their tier. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class ArmorScaling {
    private ArmorScaling() {}

    @SubscribeEvent
    public static void onModifiers(ItemAttributeModifierEvent event) {
        Item item = event.getItemStack().m_41720_();
        // The event fires for every slot a stack is queried for. Only the slot the armor piece
        // itself names from m_40402_ is rewritten, so the tier values do not show up in other
        // slots.
        if (!ArmorConfig.scaling() || !(item instanceof ArmorItem armor)
                || event.getSlotType() != armor.m_40402_()) {
            return;
        }

        ArmorTiers.Stats stats = ArmorTiers.stats(item);
        // Null means the item belongs to no configured set, and its default modifiers stay as they
        // are.
        if (stats == null) {
            return;
        }

        EquipmentSlot slot = armor.m_40402_();
        replace(event, item, slot, Attributes.f_22284_, stats.armor());
        replace(event, item, slot, Attributes.f_22285_, stats.toughness());
        replace(event, item, slot, Attributes.f_22278_, stats.knockback());
        // The mana attribute is replaced only when the attribute registry resolves it.
        Attribute mana = ArmorTiers.manaAttribute();
        if (mana != null) {
            replace(event, item, slot, mana, stats.mana());
        }
    }

    private static void replace(ItemAttributeModifierEvent event, Item item, EquipmentSlot slot,
            Attribute attribute, double amount) {
        // Removes the modifiers the Item itself declares for that slot and attribute, which are
        // the defaults; modifiers from other sources are not in that list.
        for (AttributeModifier own : item.m_7167_(slot).get(attribute)) {
            event.removeModifier(attribute, own);
        }
        // A zero or negative amount leaves the attribute with no modifier from this piece at all,
        // rather than a negative one.
        if (amount <= 0) {
            return;
        }

        /* Deterministic uuid, one per slot and attribute. */
        String name = "abyssal_ascent_armor_tier/" + slot.m_20751_() + "/" + attribute.m_22087_();
        // nameUUIDFromBytes hashes the name, so the same slot and attribute always give the same
        // id across runs and across every tiered piece.
        UUID id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));

        event.addModifier(attribute, new AttributeModifier(
                id,
                "abyssal_ascent_armor_tier",
                amount,
                AttributeModifier.Operation.ADDITION));
    }
}
