/*
 * Every fifth server tick, while Alex's Caves is loaded, each online player's vehicle is checked
 * for SubmarineHullAccessor and health turns it into a value from 0 to 1. SENT keeps the last
 * value per player UUID. A packet goes out only when the value moved by at least 0.001 and is not
 * negative. onLogout clears the entry, so a player who rejoins is sent the value again.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.lorrato.abyssalascentcore.mixins.compat.alexscaves.SubmarineHullAccessor;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends each player seated in a submarine the hull health of that submarine, as a fraction from
 * zero to one. The hull is polled on the server and a player is only sent a value when it changed.
 * State is dropped on logout.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SubmarineHealthSync {

    /** Ticks between polls: four times a second. */
    private static final int EVERY_TICKS = 5;

    /**
     * STAGE works out to 10.0, the damage one stage can hold; STAGES of them make 50 in total.
     */
    private static final double STAGE = 50.0D / 5;
    private static final int STAGES = 5;

    /** Last value sent per player, so an unchanged hull costs nothing on the wire. */
    private static final Map<UUID, Float> SENT = new ConcurrentHashMap<>();

    private SubmarineHealthSync() {
    }

    @SubscribeEvent
    public static void onServerTick(final TickEvent.ServerTickEvent event) {
        // The modulo on the server tick count runs the poll on one tick in every EVERY_TICKS.
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % EVERY_TICKS != 0
                || !ModList.get().isLoaded("alexscaves"))
            return;

        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            // -1 for anyone not in a hull; it is remembered but never sent.
            float health = player.m_20202_() instanceof SubmarineHullAccessor hull ? health(hull) : -1.0F;

            Float sent = SENT.get(player.m_20148_());
            // Leaving a hull stores -1 without sending anything. Entering a hull afterwards
            // therefore always differs from the stored value and is sent, even if it matches the
            // last value the client received.
            if (sent != null && Math.abs(sent - health) < 1.0e-3F)
                continue;
            SENT.put(player.m_20148_(), health);
            if (health >= 0.0F) {
                AbyssalNetwork.sendSubmarineHealthTo(player, health);
            }
        }
    }

    @SubscribeEvent
    public static void onLogout(final PlayerEvent.PlayerLoggedOutEvent event) {
        SENT.remove(event.getEntity().m_20148_());
    }

    /**
     * Each damage level counts as one full stage, the damage sustained within the current level
     * adds up to one more; five stages leave the hull at zero.
     */
    private static float health(final SubmarineHullAccessor hull) {
        // Sustained damage is capped at one stage. For example, damage level 2 with 4 sustained
        // gives taken = 20 + 4 = 24 and health = 1 - 24/50 = 0.52. Level 5 or above clamps to 0.
        double taken = hull.aacore$getDamageLevel() * STAGE + Math.min(hull.aacore$getDamageSustained(), STAGE);
        return (float) Mth.m_14008_(1.0D - taken / (STAGES * STAGE), 0.0D, 1.0D);
    }
}
