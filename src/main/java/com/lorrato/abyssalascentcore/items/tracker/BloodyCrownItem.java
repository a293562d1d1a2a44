/*
 * Defines a GeckoLib-animated helmet whose armour material gives 0 for every number it defines, so
 * whatever it offers comes from borrowed attribute modifiers. Its tooltip is two fixed translated
 * lines, its worn texture is one fixed path, and client rendering comes from BloodyCrownArmor's
 * extensions.
 */
package com.lorrato.abyssalascentcore.items.tracker;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.lorrato.abyssalascentcore.client.armor.BloodyCrownArmor;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Bloody Crown: a helmet with no armour of its own. Worn on the head it takes the attribute
 * modifiers of Iron's Spells' Tarnished Helmet when that item is registered, and none otherwise.
 */
public class BloodyCrownItem extends ArmorItem implements GeoItem {

    /**
     * Id of the item whose head modifiers are borrowed; looked up on every call and never cached.
     */
    private static final ResourceLocation TARNISHED =
            new ResourceLocation("irons_spellbooks", "tarnished_helmet");

    /**
     * All numeric properties are 0; the name string is the crown's own id.
     */
    private static final ArmorMaterial MATERIAL = new ArmorMaterial() {
        @Override public int m_266425_(ArmorItem.Type type) { return 0; }
        @Override public int m_7366_(ArmorItem.Type type) { return 0; }
        @Override public int m_6646_() { return 0; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11676_; }
        @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
        @Override public String m_6082_() { return "abyssal_ascent:bloody_crown"; }
        @Override public float m_6651_() { return 0; }
        @Override public float m_6649_() { return 0; }
    };

    /**
     * One cache for the item, created from this item and shared by every stack of it.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BloodyCrownItem(Item.Properties properties) {
        super(MATERIAL, ArmorItem.Type.HELMET, properties);
    }

    /**
     * Ignores the stack, level and flag, so every crown shows the same two gray lines.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.abyssal_ascent.bloody_crown.reveal")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.abyssal_ascent.bloody_crown.awake")
                .m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        Item tarnished = ForgeRegistries.ITEMS.getValue(TARNISHED);
        // tarnished != this stops the lookup from calling back into this method if the id ever
        // resolves to the crown itself.
        if (slot == EquipmentSlot.HEAD && tarnished != null && tarnished != this) {
            return tarnished.m_7167_(slot);
        }
        // Other slots, or no borrowed item, get a new empty multimap.
        return HashMultimap.create();
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // The same texture for every stack, wearer, slot and layer type.
        return "abyssal_ascent:textures/models/armor/bloody_crown.png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Forge takes its client extensions from BloodyCrownArmor.extensions().
        consumer.accept(BloodyCrownArmor.extensions());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // No animation controllers.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Always the same cache instance.
        return cache;
    }
}
