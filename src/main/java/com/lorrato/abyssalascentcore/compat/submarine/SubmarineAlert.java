/*
 * Turns submarine hull damage into red flash pulses sent to every player aboard. A caller reads
 * taken() before a hit and passes it to hit(), which measures the growth on the same scale and
 * converts it to whole pulses with flashes().
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.mixins.compat.alexscaves.SubmarineHullAccessor;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The red screen-edge flash on submarine hull damage: one pulse per 5 points of
 * hull damage, where damage level and sustained damage count as one continuous
 * quantity ({@code level*10 + min(sustained, 10)}).
 */
public final class SubmarineAlert {
    private SubmarineAlert() {
    }

    public static final double FLASH_SHARE = 0.1;
    private static final double STAGE = 10.0;

    /**
     * Hull damage per flash: half a stage.
     */
    private static final int STAGES = 5;
    /**
     * Damage level from which hits no longer flash.
     */
    private static final int WRECK = 4;

    /**
     * The alert's damage scale: everything taken so far, sustained folded in as
     * fractions of a stage.
     */
    public static double taken(SubmarineHullAccessor hull) {
        // E.g. level 2 with 3 sustained gives 23; sustained above 10 is capped, so level 2 never
        // exceeds 30.
        return hull.aacore$getDamageLevel() * STAGE + Math.min(hull.aacore$getDamageSustained(), STAGE);
    }

    /**
     * Whole pulses owed for a span of hull damage.
     */
    public static int flashes(double damage) {
        // the epsilon keeps the pulse count steady over floating-point
        // accumulation: five serial 2-damage hits must pulse the way one
        // 10-damage hit does
        return (int) Math.floor(damage / STAGES + 1.0E-9);
    }

    /**
     * Sends the red flash for one hull hit to each player aboard.
     */
    public static void hit(SubmarineEntity sub, double before) {
        // Nothing is sent once the submarine is removed or at WRECK level and beyond.
        if (sub.m_213877_() || sub.getDamageLevel() >= WRECK) return;
        // before must be a taken() value on the same scale, read before the hit.
        int flashes = flashes(taken((SubmarineHullAccessor) sub) - before);
        if (flashes < 1) return;
        // Only server-side players among the passengers receive the packet.
        for (Entity passenger : sub.m_20197_()) {
            if (passenger instanceof ServerPlayer player) {
                AbyssalNetwork.sendSubmarineAlertTo(player, flashes);
            }
        }
    }
}
