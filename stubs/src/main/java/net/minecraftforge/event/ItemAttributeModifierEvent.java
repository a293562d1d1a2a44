// Stand-in for Forge's ItemAttributeModifierEvent: lets mods change the attribute modifiers an item gives in a slot.
package net.minecraftforge.event;

import java.util.Collection;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * getModifiers hands out the mutable copy, so callers can change it directly; Forge returns an
 * unmodifiable view and allows changes only through the add, remove and clear methods.
 */
public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slotType;
    private final Multimap<Attribute, AttributeModifier> originalModifiers;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType, Multimap<Attribute, AttributeModifier> modifiers) {
        this.stack = stack;
        this.slotType = slotType;
        this.originalModifiers = modifiers;
        this.modifiers = HashMultimap.create(modifiers);
    }

    public Multimap<Attribute, AttributeModifier> getModifiers() { return modifiers; }

    public Multimap<Attribute, AttributeModifier> getOriginalModifiers() { return originalModifiers; }

    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.put(attribute, modifier); }

    public boolean removeModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.remove(attribute, modifier); }

    public Collection<AttributeModifier> removeAttribute(Attribute attribute) { return modifiers.removeAll(attribute); }

    public void clearModifiers() { modifiers.clear(); }

    public EquipmentSlot getSlotType() { return slotType; }

    public ItemStack getItemStack() { return stack; }
}
