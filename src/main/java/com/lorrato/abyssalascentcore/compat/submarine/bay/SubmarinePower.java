/*
 * Runs a submarine's power budget on the server from the batteries in its bay. tick adds up
 * per-tick costs for air, motion and lights. use collects these costs in PENDING and drains
 * batteries through take only once a whole STEP has built up or the stored charge would run out.
 * charge and fraction report stored power minus what is pending, and changed sends that fraction
 * to riders; the client keeps the last value it received in CLIENT.
 */
package com.lorrato.abyssalascentcore.compat.submarine.bay;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.items.battery.UraniumBatteryItem;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The power of a submarine, drawn from the batteries in its bay.
 */
public final class SubmarinePower {

    // Per-tick costs of air, moving and lights, and the cost of a sonar use.
    public static final int AIR = 2;
    public static final int MOVING = 4;
    public static final int LIGHTS = 3;
    /**
     * This is half a STEP, so two sonar uses alone are enough to trigger a drain.
     */
    public static final int SONAR = 810;

    /**
     * Blocks per tick above which the sub counts as moving; the check uses squared distances.
     */
    private static final double MOVED = 0.02D;

    private static final int SYNC_TICKS = 10;

    /**
     * fraction divides the charge by this, so 162000 stored reads as 0.5.
     */
    private static final int MOST = 324000;

    // Costs are collected until they reach this much before batteries are drained.
    private static final int STEP = 1620;

    private static final Map<Entity, Integer> PENDING =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * The position seen on the previous server tick, used only to judge motion.
     */
    private static final Map<Entity, Vec3> LAST =
            Collections.synchronizedMap(new WeakHashMap<>());

    private static final Map<Entity, Float> CLIENT =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SubmarinePower() {
    }

    public static void tick(SubmarineEntity submarine) {
        if (submarine.m_9236_().f_46443_) {
            return;
        }

        // Moving is judged by how far it went since the last tick.
        Vec3 was = LAST.put(submarine, submarine.m_20182_());
        boolean aboard = submarine.m_20160_();
        boolean moving = was != null && was.m_82557_(submarine.m_20182_()) > MOVED * MOVED;

        // A crewed, moving sub with its lights on costs 2 + 4 + 3 = 9 per tick, which reaches a
        // STEP of 1620 in 180 ticks; an empty sub pays only for lights.
        int cost = (aboard ? AIR : 0)
                + (aboard && moving ? MOVING : 0)
                + (submarine.areLightsOn() ? LIGHTS : 0);

        if (cost > 0) {
            use(submarine, cost);
        }

        // Without power the lights go out.
        boolean powered = powered(submarine);

        if (!powered && submarine.areLightsOn()) {
            submarine.setLightsOn(false);
        }

        // Keep the riders' power display up to date.
        if (aboard && submarine.f_19797_ % SYNC_TICKS == 0) {
            changed(submarine);
        }
    }

    /**
     * Charges a cost, unless the pilot is in creative mode.
     */
    public static void use(Entity submarine, int cost) {
        // Only the controlling passenger is checked, so other creative riders do not make travel
        // free.
        if (creative(submarine)) {
            return;
        }

        int pending = PENDING.merge(submarine, cost, Integer::sum);

        // Pending costs are taken from the batteries once they add up to a
        // step, or once they would use up all that is stored.
        if (pending >= STEP || stored(submarine) <= pending) {
            PENDING.remove(submarine);
            take(submarine, pending);
        }
    }

    private static void take(Entity submarine, int cost) {
        SimpleContainer bay = SubmarineBay.of(submarine);
        int left = cost;

        // Batteries are drained in slot order.
        for (int i = SubmarineBay.FIRST_BATTERY; i < SubmarineBay.SIZE && left > 0; i++) {
            ItemStack battery = bay.m_8020_(i);
            if (battery.m_41619_()) {
                continue;
            }

            int charge = UraniumBatteryItem.charge(battery);
            int taken = Math.min(charge, left);

            // An empty battery is left untouched, and the next slot pays.
            if (taken == 0) {
                continue;
            }

            UraniumBatteryItem.setCharge(battery, charge - taken);
            left -= taken;
        }

        // Changing a stack's charge does not mark the bay changed, so it is
        // saved here.
        if (left != cost) {
            SubmarineBay.save(submarine);

            // Tell the riders right away when the power has run out.
            if (charge(submarine) == 0) {
                changed(submarine);
            }
        }
    }

    /** Stored charge minus the costs not yet taken from it. */
    private static int charge(Entity submarine) {
        // Clamped at zero because pending can exceed what is stored.
        return Math.max(0, stored(submarine)
                - PENDING.getOrDefault(submarine, 0));
    }

    private static int stored(Entity submarine) {
        SimpleContainer bay = SubmarineBay.of(submarine);
        int total = 0;

        for (int i = SubmarineBay.FIRST_BATTERY; i < SubmarineBay.SIZE; i++) {
            ItemStack battery = bay.m_8020_(i);
            if (!battery.m_41619_()) {
                total += UraniumBatteryItem.charge(battery);
            }
        }

        return total;
    }

    private static boolean creative(Entity submarine) {
        return submarine.m_146895_() instanceof Player pilot && pilot.m_7500_();
    }

    // 0..1. On the client this is the last value the server sent, or full if
    // none has arrived yet.
    public static float fraction(Entity submarine) {
        if (submarine.m_9236_().f_46443_) {
            synchronized (CLIENT) {
                return CLIENT.getOrDefault(submarine, 1F);
            }
        }

        return charge(submarine) / (float) MOST;
    }

    /** Whether the submarine has power. */
    public static boolean powered(Entity submarine) {
        // Creative pilots count as powered even when the batteries are empty, so their lights stay
        // on.
        return creative(submarine) || fraction(submarine) > 0F;
    }

    /** Sends the power fraction to every player riding in it. */
    static void changed(Entity submarine) {
        float fraction = fraction(submarine);
        for (Entity passenger : submarine.m_20197_()) {
            if (passenger instanceof ServerPlayer player) {
                AbyssalNetwork.sendSubmarinePower(player, submarine, fraction);
            }
        }
    }

    /**
     * Runs on the client with a value sent by changed; it locks the same map that fraction reads.
     */
    public static void received(Entity submarine, float fraction) {
        synchronized (CLIENT) {
            CLIENT.put(submarine, fraction);
        }
    }
}
