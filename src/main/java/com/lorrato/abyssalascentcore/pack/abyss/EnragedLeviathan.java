/*
 * Marks a living entity as an enraged Leviathan with a tag and a dark red translated name. It then
 * multiplies its max health, attack damage and movement speed by multipliers read from BossConfig
 * at call time, and heals it to the new maximum.
 */
package com.lorrato.abyssalascentcore.pack.abyss;

import com.lorrato.abyssalascentcore.config.BossConfig;

import java.util.List;
import java.util.UUID;
import java.util.function.DoubleSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Turns a Leviathan into its enraged form: tag, red name, configured
 * health, damage and speed multipliers, and full health.
 */
public final class EnragedLeviathan {
    private EnragedLeviathan() {}

    /** Tag marking an enraged Leviathan. */
    public static final String TAG = "abyssal_ascent_enraged";

    /**
     * Each attribute has a fixed modifier UUID, which lets the removal in enrage find the modifier
     * that an earlier call added.
     */
    private static final List<Boost> BOOSTS = List.of(
        new Boost(Attributes.f_22276_, UUID.fromString("6f1c2b8e-3d4a-4e8b-9a51-2c7e0f3b9d11"),
            BossConfig::enragedHealth),
        new Boost(Attributes.f_22281_, UUID.fromString("a83e5d20-7b19-4c6f-8e02-5d9b1f4a7c22"),
            BossConfig::enragedDamage),
        new Boost(Attributes.f_22279_, UUID.fromString("c2d7a914-0e5b-4f3a-b6c8-9e1f2a5d8b33"),
            BossConfig::enragedSpeed));

    public static void enrage(final LivingEntity leviathan) {
        leviathan.m_20049_(TAG);
        leviathan.m_6593_(Component.m_237115_("entity.abyssalascentcore.enraged_leviathan")
            .m_130940_(ChatFormatting.DARK_RED));
        // Replaces any earlier modifier with the same id, so enraging twice does not stack.
        for (final Boost boost : BOOSTS) {
            final AttributeInstance instance = leviathan.m_21051_(boost.attribute());
            final double multiplier = boost.multiplier().getAsDouble();
            // Boosts are skipped if the entity lacks the attribute or if the configured multiplier
            // is 1.0 or less.
            if (instance == null || multiplier <= 1.0) {
                continue;
            }
            instance.m_22120_(boost.id());
            // MULTIPLY_TOTAL with an amount of multiplier − 1 scales the final value by the
            // multiplier. For example, a setting of 2.5 adds 1.5, and 20 health becomes 50.
            instance.m_22125_(new AttributeModifier(boost.id(), "Enraged", multiplier - 1.0,
                AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
        // Healing runs after the modifiers are applied, so the entity is filled to the raised
        // maximum rather than the old one.
        leviathan.m_21153_(leviathan.m_21233_());
    }

    private record Boost(Attribute attribute,
                         UUID id, DoubleSupplier multiplier) {}
}
