/*
 * Tracks, for each anglerfish or manglerfish, when it began targeting a player. After CHASE_TICKS
 * of game time it drops the target and stops its navigation, and for IGNORE_TICKS afterwards any
 * switch to a player target is cancelled. The tick handler starts and ends chases, the
 * target-change handler enforces the ignore window, and provoked() wipes both timers.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Anglerfish follow the diver, but only for a while - and then they let go
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AnglerfishChase {

    private static final ResourceLocation ANGLERFISH =
            new ResourceLocation("aquamirae", "anglerfish");
    private static final ResourceLocation MANGLERFISH =
            new ResourceLocation("aquatica", "manglerfish");

    // Fifteen seconds of chasing a player, then let go
    private static final int CHASE_TICKS = 300;
    // Thirty seconds of ignoring players afterwards
    private static final int IGNORE_TICKS = 600;

    /**
     * Holds the game time at which the mob was first seen with a player target. The weak keys let
     * an entry go along with its mob.
     */
    private static final Map<Mob, Long> CHASING =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Holds the game time until which player targets are refused. Entries stay in place after they
     * lapse and simply stop matching.
     */
    private static final Map<Mob, Long> IGNORING =
            Collections.synchronizedMap(new WeakHashMap<>());

    private AnglerfishChase() {}

    public static boolean is(Entity entity) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        return ANGLERFISH.equals(id) ||
                MANGLERFISH.equals(id);
    }

    /**
     * Clears the chase and ignore timers, so the anglerfish may target players again at once.
     */
    public static void provoked(Mob anglerfish) {
        IGNORING.remove(anglerfish);
        CHASING.remove(anglerfish);
    }

    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewTarget() instanceof Player)) return;
        if (!(event.getEntity() instanceof Mob anglerfish) || !is(anglerfish)) return;

        Long until = IGNORING.get(anglerfish);
        // The test is now < until: with until at 1900, a switch at 1899 is cancelled and one at
        // 1900 goes through.
        if (until != null && anglerfish.m_9236_().m_46467_() < until) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob anglerfish)) return;
        if (anglerfish.f_19797_ % 20 != 0 || anglerfish.m_9236_().f_46443_ || !is(anglerfish)) return;

        LivingEntity target = anglerfish.m_5448_();
        long now = anglerfish.m_9236_().m_46467_();

        if (!(target instanceof Player)) {
            // Losing the player target resets the chase, so the next chase starts its 300 ticks
            // afresh.
            CHASING.remove(anglerfish);
            return;
        }

        long since = CHASING.computeIfAbsent(anglerfish, f -> now);
        // This is checked every 20 of the mob's own ticks. If the mob is first seen at game time
        // 1000, the release happens at the first check where now reaches 1300, and players are
        // then refused until 1900.
        if (now - since >= CHASE_TICKS) {
            CHASING.remove(anglerfish);
            IGNORING.put(anglerfish, now + IGNORE_TICKS);
            anglerfish.m_6710_(null);
            anglerfish.m_21573_().m_26573_();
        }
    }
}
