/*
 * Maps each stat name allowed in the behaviour file to the attribute it changes and to how its
 * amount is applied. stats uses of to turn JSON keys into constants, and apply walks every
 * constant.
 */
package com.lorrato.abyssalascentcore.compat.alexscaves.moods;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The stats the mood model may touch - the vocabulary of {@code caves_behaviour.json}. */
public enum Stat {
    /**
     * MULTIPLY_TOTAL scales the final value by one plus the amount, so 0.2 gives 20% more and -0.5
     * halves it. Knockback instead adds its amount directly.
     */
    SPEED("speed", Attributes.f_22279_, AttributeModifier.Operation.MULTIPLY_TOTAL),
    DAMAGE("damage", Attributes.f_22281_, AttributeModifier.Operation.MULTIPLY_TOTAL),
    FOLLOW("follow", Attributes.f_22277_, AttributeModifier.Operation.MULTIPLY_TOTAL),
    FLYING("flying", Attributes.f_22280_, AttributeModifier.Operation.MULTIPLY_TOTAL),
    KNOCKBACK("knockback", Attributes.f_22278_, AttributeModifier.Operation.ADDITION);

    final String key;
    final Attribute attribute;
    final AttributeModifier.Operation operation;

    Stat(String key, Attribute attribute, AttributeModifier.Operation operation) {
        this.key = key;
        this.attribute = attribute;
        this.operation = operation;
    }

    /**
     * A linear, case-sensitive match that returns null for an unknown key; callers skip such keys.
     */
    static Stat of(String key) {
        for (Stat stat : values()) {
            if (stat.key.equals(key)) {
                return stat;
            }
        }
        return null;
    }
}
