// Stand-in for Reforged's AttributeTemplate: an attribute modifier a tier grants in some equipment slots.
package com.stereowalker.tiered.api;

import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class AttributeTemplate {
    private final Attribute attribute;
    private final AttributeModifier modifier;
    private final List<EquipmentSlot> slots;

    public AttributeTemplate(Attribute attribute, AttributeModifier modifier, List<EquipmentSlot> slots) {
        this.attribute = attribute;
        this.modifier = modifier;
        this.slots = slots;
    }

    /** Hands the attribute and modifier to the consumer when the template applies to the slot. */
    public void realize(BiConsumer<Attribute, AttributeModifier> consumer, EquipmentSlot slot) {
        if (slots.contains(slot)) consumer.accept(attribute, modifier);
    }
}
