// Stand-in for Minecraft's ArmorItem: an item worn in an armor slot, made of a material.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    protected final ArmorItem.Type f_265916_;
    protected final ArmorMaterial f_40377_;
    /** The material's armour, toughness and knockback resistance, given in the piece's own slot. */
    private final Multimap<Attribute, AttributeModifier> f_40383_;

    public ArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties) {
        // No dispenser behaviour is registered for the item here, unlike Minecraft, which
        // registers one in this constructor.
        super(properties.m_41499_(material.m_266425_(type)));
        this.f_40377_ = material;
        this.f_265916_ = type;
        // One id per armour type, the same for every material.
        UUID id = UUID.nameUUIDFromBytes(("armor/" + type.name).getBytes(StandardCharsets.UTF_8));
        ImmutableMultimap.Builder<Attribute, AttributeModifier> modifiers = ImmutableMultimap.builder();
        modifiers.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", material.m_7366_(type), AttributeModifier.Operation.ADDITION));
        modifiers.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", material.m_6651_(), AttributeModifier.Operation.ADDITION));
        if (material.m_6649_() > 0) modifiers.put(Attributes.f_22278_, new AttributeModifier(id, "Armor knockback resistance", material.m_6649_(), AttributeModifier.Operation.ADDITION));
        this.f_40383_ = modifiers.build();
    }

    public EquipmentSlot m_40402_() { return f_265916_.m_266308_(); }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return slot == m_40402_() ? f_40383_ : super.m_7167_(slot); }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, "leggings"),
        BOOTS(EquipmentSlot.FEET, "boots");

        private final EquipmentSlot slot;
        private final String name;

        Type(EquipmentSlot slot, String name) { this.slot = slot; this.name = name; }

        public EquipmentSlot m_266308_() { return slot; }
    }
}
