/*
 * Plays a crash sound where an entity accepted by HullbreakerSize.is takes 20 or more damage in
 * one event; LivingDamageEvent carries the amount left after armor and other reductions, so the
 * threshold applies to that figure.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerBigHit {

    private static final float HEAVY = 20.0F;
    private static final ResourceLocation CRASH = new ResourceLocation("alexscaves", "submarine_destroy");

    private HullbreakerBigHit() {
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        // An amount of exactly 20 passes and 19.9 does not; nothing happens while f_46443_ is set
        // on the level.
        if (entity.m_9236_().f_46443_ || event.getAmount() < HEAVY || !HullbreakerSize.is(entity)) {
            return;
        }
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(CRASH);
        if (sound != null) {
            entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                    sound, SoundSource.HOSTILE, 1.0F, 1.0F);
        }
    }
}
