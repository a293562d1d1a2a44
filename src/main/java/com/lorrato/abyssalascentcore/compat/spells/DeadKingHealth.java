/*
 * Filters attribute modifiers by name: skip is true only while BossConfig.scaling() is on, the
 * instance's attribute is Attributes.f_22276_, and the modifier is named exactly config or
 * player_scale.
 */
package com.lorrato.abyssalascentcore.compat.spells;

import com.lorrato.abyssalascentcore.config.BossConfig;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Decides which of the Dead King's own max health modifiers are left out. */
public final class DeadKingHealth {

    private DeadKingHealth() {
    }

    /**
     * Whether this is a max health modifier named {@code config} or
     * {@code player_scale} while boss scaling is switched on.
     */
    public static boolean skip(AttributeInstance instance, AttributeModifier modifier) {
        Attribute attribute = instance.m_22099_();
        String name = modifier.m_22214_();
        // With scaling off nothing is skipped; the names are compared case-sensitively with the
        // constant first, so a null name gives false rather than throwing.
        return BossConfig.scaling()
                && attribute == Attributes.f_22276_
                && ("config".equals(name) || "player_scale".equals(name));
    }
}
