// Stand-in for Minecraft's ArmorMaterials: the vanilla armour materials of the sets the mod's armour tiers name.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[] {1, 2, 3, 1}, 15, SoundEvents.f_11675_, 0.0F, 0.0F),
    CHAIN("chainmail", 15, new int[] {1, 4, 5, 2}, 12, SoundEvents.f_11676_, 0.0F, 0.0F),
    IRON("iron", 15, new int[] {2, 5, 6, 2}, 9, SoundEvents.f_11675_, 0.0F, 0.0F),
    DIAMOND("diamond", 33, new int[] {3, 6, 8, 3}, 10, SoundEvents.f_11675_, 2.0F, 0.0F),
    NETHERITE("netherite", 37, new int[] {3, 6, 8, 3}, 15, SoundEvents.f_11675_, 3.0F, 0.1F);

    /** Durability of each piece per point of the material's multiplier: boots, leggings, chestplate, helmet. */
    private static final int[] DURABILITY = {13, 15, 16, 11};

    private final String name;
    private final int durabilityMultiplier;
    /** Defense of boots, leggings, chestplate and helmet. */
    private final int[] defense;
    private final int enchantability;
    private final SoundEvent sound;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int[] defense, int enchantability, SoundEvent sound,
            float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = defense;
        this.enchantability = enchantability;
        this.sound = sound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    private static int index(ArmorItem.Type type) { return 3 - type.ordinal(); }

    @Override public int m_266425_(ArmorItem.Type type) { return DURABILITY[index(type)] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return defense[index(type)]; }
    @Override public int m_6646_() { return enchantability; }
    @Override public SoundEvent m_7344_() { return sound; }
    // The repair items (leather, ingots, diamonds) are not among the items the stand-in holds.
    @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }
}
