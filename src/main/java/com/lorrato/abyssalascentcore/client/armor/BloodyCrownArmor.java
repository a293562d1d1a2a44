/*
 * Supplies the client item extension that draws the Bloody Crown as armor through a GeckoLib geo
 * model. extensions() returns an object that builds one GenericCustomArmorRenderer around the
 * nested Model on the first armor-model request and keeps it. Every later request prepares that
 * same renderer for the entity, stack and slot, and hands it back in place of the vanilla humanoid
 * model. Model answers every animatable with the same three fixed resource paths.
 */
package com.lorrato.abyssalascentcore.client.armor;

import com.lorrato.abyssalascentcore.items.tracker.BloodyCrownItem;

import io.redspace.ironsspellbooks.entity.armor.GenericCustomArmorRenderer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.model.GeoModel;

/**
 * Client-side rendering for the Bloody Crown, kept apart from
 * {@link BloodyCrownItem} so the client-only APIs stay in this class.
 */
public final class BloodyCrownArmor {
    /**
     * Only static members; the class is never instantiated.
     */
    private BloodyCrownArmor() {}

    /** Renders the crown with its own geo model. */
    public static IClientItemExtensions extensions() {
        return new IClientItemExtensions() {
            // Null until the first armor-model request; after that, one renderer per extensions()
            // result is reused for every entity and slot.
            private GenericCustomArmorRenderer<BloodyCrownItem> renderer;

            @Override
            @NotNull
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                           EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
                if (this.renderer == null) {
                    this.renderer = new GenericCustomArmorRenderer<>(new Model());
                }
                // Runs on every call, not just the first, because the one shared renderer must be
                // set to the current entity, stack, slot and original model before it is drawn.
                this.renderer.prepForRender(livingEntity, itemStack, equipmentSlot, original);
                return this.renderer;
            }
        };
    }

    /** Geo model, texture and animation for the crown. */
    private static final class Model extends GeoModel<BloodyCrownItem> {
        /**
         * All three getters ignore their animatable argument, so every crown shares these paths
         * under the abyssal_ascent namespace.
         */
        private static final ResourceLocation MODEL = new ResourceLocation("abyssal_ascent",
                "geo/bloody_crown.geo.json");
        private static final ResourceLocation TEXTURE = new ResourceLocation("abyssal_ascent",
                "textures/models/armor/bloody_crown.png");
        private static final ResourceLocation ANIMATION = new ResourceLocation("abyssal_ascent",
                "animations/bloody_crown.animation.json");

        @Override
        public ResourceLocation getModelResource(BloodyCrownItem animatable) {
            return MODEL;
        }

        @Override
        public ResourceLocation getTextureResource(BloodyCrownItem animatable) {
            return TEXTURE;
        }

        @Override
        public ResourceLocation getAnimationResource(BloodyCrownItem animatable) {
            return ANIMATION;
        }
    }
}
