/*
 * Identifies the hullbreaker by its registry id; is is the shared check the other classes run
 * before acting on a mob. The Health handler adds a 1400 maximum-health modification on the mod
 * bus. The Body handler scales the entity's dimensions by SCALE each time they are recomputed on
 * the Forge bus.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

public final class HullbreakerSize {
    public static final ResourceLocation HULLBREAKER =
            new ResourceLocation("alexscaves", "hullbreaker");

    public static final float SCALE = 2.0f;

    /**
     * Compares the registry key of the entity's type, so an unregistered type never matches.
     */
    public static boolean is(Entity entity) {
        return HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    public static final float PART_HITBOX = 1.5f;

    private HullbreakerSize() {}

    /**
     * Raises the hullbreaker's maximum health.
     */
    @Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Health {
        private static final double MAX_HEALTH = 1400.0;

        private Health() {}

        @SubscribeEvent
        public static void onAttributes(EntityAttributeModificationEvent event) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(HULLBREAKER);
            if (type == null || type == EntityType.f_20510_) return;
            // Supplies MAX_HEALTH as the value of Attributes.f_22276_ for this type during
            // attribute setup, but only after the checks above pass.
            event.add(type, Attributes.f_22276_, MAX_HEALTH);
        }
    }

    @Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class Body {
        private Body() {}

        // Scales the hullbreaker's own bounding box.
        @SubscribeEvent
        public static void onSize(EntityEvent.Size event) {
            if (!is(event.getEntity())) return;
            // With SCALE 2, a size of width w and height h becomes 2w by 2h. The true argument
            // asks Forge to also update the eye height.
            event.setNewSize(event.getNewSize().m_20388_(SCALE), true);
        }
    }
}
