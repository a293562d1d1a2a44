/*
 * Listens for equipment changes on players, recounts the diving pieces worn in every slot that
 * passes m_254934_, and rewrites two attribute modifiers from that count. Each event recomputes
 * from the whole current loadout rather than adjusting for the one changed slot, so repeated
 * events give the same result. The set helper keeps at most one modifier per UUID on each
 * attribute and removes it entirely when no pieces are worn.
 */
package com.lorrato.abyssalascentcore.pack.diving;

import java.util.Set;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Makes Alex's Caves {@code diving_*} armour heavy. Every worn diving piece raises the
 * wearer's gravity by {@value #GRAVITY_PER_PIECE} and changes swim speed by
 * {@value #SWIM_PER_PIECE}, both as a multiple of the base value.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DivingWeight {
    private DivingWeight() {}

    private static final Set<ResourceLocation> GEAR = Set.of(
            new ResourceLocation("alexscaves", "diving_helmet"),
            new ResourceLocation("alexscaves", "diving_chestplate"),
            new ResourceLocation("alexscaves", "diving_leggings"),
            new ResourceLocation("alexscaves", "diving_boots"));

    /** Each diving piece adds this much gravity. Full set = 4 of these. */
    private static final double GRAVITY_PER_PIECE = 0.06;
    /** ...and THIS much swim speed (negative = slower). 3% of base swimming. */
    private static final double SWIM_PER_PIECE = -0.03;

    /**
     * Fixed ids let each event find and replace the modifier it added earlier instead of stacking
     * a new one.
     */
    private static final UUID GRAVITY = UUID.fromString("5b0e7f5e-3c1d-4d59-9a8e-6f2c1d0a7a01");
    private static final UUID SWIM = UUID.fromString("5b0e7f5e-3c1d-4d59-9a8e-6f2c1d0a7a02");

    @SubscribeEvent
    public static void onEquipment(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // The event's slot must pass the same m_254934_ test used below when counting, so changes
        // in other slots cause no recount.
        if (player.m_9236_().f_46443_ || !event.getSlot().m_254934_()) return;

        // Example: helmet and boots worn gives pieces = 2, so gravity gets 0.12 and swim speed
        // -0.06, each as MULTIPLY_BASE; a full set gives 0.24 and -0.12.
        int pieces = 0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!slot.m_254934_()) continue;
            if (GEAR.contains(ForgeRegistries.ITEMS.getKey(player.m_6844_(slot).m_41720_()))) {
                pieces++;
            }
        }

        set(player, ForgeMod.ENTITY_GRAVITY.get(), GRAVITY, "Diving gear weight",
                GRAVITY_PER_PIECE * pieces);
        set(player, ForgeMod.SWIM_SPEED.get(), SWIM, "Diving gear drag",
                SWIM_PER_PIECE * pieces);
    }

    private static void set(Player player, Attribute attribute,
            UUID id, String name, double amount) {
        AttributeInstance instance = player.m_21051_(attribute);
        // Players lacking this attribute are skipped instead of failing.
        if (instance == null) return;

        AttributeModifier had = instance.m_22111_(id);
        // Exact double comparison works because the amount is always the same constant times an
        // int count, so an unchanged count reproduces it bit for bit.
        if (had != null && had.m_22218_() == amount) return; // no change, no churn
        // Removing by id first means a changed count replaces the old modifier rather than adding
        // one beside it.
        instance.m_22120_(id);
        // With zero pieces nothing is re-added, leaving the attribute at its unmodified value.
        if (amount != 0) {
            instance.m_22118_(
                    new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
        }
    }
}
