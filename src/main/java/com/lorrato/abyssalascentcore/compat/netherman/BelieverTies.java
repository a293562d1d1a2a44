/*
 * Cuts the damage netherman believers take to a quarter while a living, dormant Azazel is within
 * 48 blocks. The check runs on the server each time a believer is hurt and reuses AzazelWake's
 * identity and dormancy tests.
 */
package com.lorrato.abyssalascentcore.compat.netherman;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Believers take reduced damage while a dormant Azazel is within range. */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class BelieverTies {

    private static final ResourceLocation BELIEVER = new ResourceLocation("netherman", "believer");
    private static final double RANGE = 48;
    private static final float RESISTANCE = 0.25F;

    private BelieverTies() {}

    private static boolean isBeliever(Entity entity) {
        return BELIEVER.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /** The closest living, dormant Azazel within range, or null. */
    private static Entity sleepingNear(Entity entity) {
        Entity nearest = null;
        // The squared limit, 48 × 48 = 2304, keeps only Azazels inside a sphere within the search
        // box; the hurt entity itself is excluded from the search.
        double best = RANGE * RANGE;
        for (Entity other : entity.m_9236_().m_45933_(entity, entity.m_20191_().m_82400_(RANGE))) {
            if (!AzazelWake.isAzazel(other) || !other.m_6084_() || !AzazelWake.dormant(other)) continue;
            double distance = other.m_20280_(entity);
            if (distance <= best) {
                best = distance;
                nearest = other;
            }
        }
        return nearest;
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();
        // Client-side hurt events and any entity that isn't a believer are passed through
        // unchanged.
        if (entity.m_9236_().f_46443_ || !isBeliever(entity)) return;
        // Damage that bypasses invulnerability is never reduced.
        if (event.getSource().m_269533_(DamageTypeTags.f_268738_)) return;
        // Example: 8 damage near a dormant Azazel becomes 8 × 0.25 = 2; with only an awake Azazel
        // nearby there is no reduction.
        if (sleepingNear(entity) != null) event.setAmount(event.getAmount() * RESISTANCE);
    }
}
