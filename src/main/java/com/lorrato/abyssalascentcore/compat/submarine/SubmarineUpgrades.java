/*
 * Keeps a submarine's upgrades as an int bitmask with one bit per Upgrade ordinal. On the server,
 * mask scans the bay slots before SubmarineBay.FIRST_BATTERY; on the client it returns what
 * received stored from a packet. changed pushes the mask after bay edits, and onStartTracking
 * sends it to a player who starts seeing the submarine, so clients get masks both for submarines
 * they already see and for new ones. has, sonarReach and SubmarineTuning.speedScale all rest on
 * mask.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.lorrato.abyssalascentcore.items.AbyssalAscentItems;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The upgrades a submarine bay takes. On the server they are read from the bay's upgrade slots,
 * on the client from the mask last received from the server.
 */
public final class SubmarineUpgrades {

    /** Sonar reach without the sonar upgrade. */
    public static final double SONAR_REACH = 64.0D;
    /** Sonar reach with the sonar upgrade. */
    public static final double UPGRADED_SONAR_REACH = 80.0D;

    /** Speed multiplier of the speed upgrade. */
    public static final double SPEED_BONUS = 1.5D;

    /** Hull strength factor of the hull upgrade. */
    public static final float HULL_STRENGTH = 2.0F;

    /** Upgrade masks received from the server, per submarine, for client-side lookups. */
    private static final Map<Entity, Integer> CLIENT = new WeakHashMap<>();

    private SubmarineUpgrades() {
    }

    public static boolean has(Entity submarine, Upgrade upgrade) {
        // For example, SONAR and HULL in the bay give the mask 0b101 = 5, so has(SPEED) tests bit
        // 1 and returns false.
        return (mask(submarine) & (1 << upgrade.ordinal())) != 0;
    }

    /** Sonar reach, raised by the sonar upgrade. */
    public static double sonarReach(Entity submarine) {
        return has(submarine, Upgrade.SONAR) ? UPGRADED_SONAR_REACH : SONAR_REACH;
    }

    private static int mask(final Entity submarine) {
        // The client branch never reads the bay. A submarine with no received mask reads 0, which
        // means no upgrades.
        if (submarine.m_9236_().f_46443_) {
            synchronized (CLIENT) {
                return CLIENT.getOrDefault(submarine, 0);
            }
        }
        SimpleContainer bay = SubmarineBay.of(submarine);
        int mask = 0;
        // Only slots below FIRST_BATTERY are read. Two copies of the same upgrade set the same
        // bit, so two speed upgrades give the same mask as one.
        for (int i = 0; i < SubmarineBay.FIRST_BATTERY; i++) {
            Upgrade upgrade = Upgrade.of(bay.m_8020_(i));
            if (upgrade != null) {
                mask |= 1 << upgrade.ordinal();
            }
        }
        return mask;
    }

    /** Sends the submarine's current upgrade mask after its bay changed. */
    public static void changed(final Entity submarine) {
        AbyssalNetwork.sendSubmarineUpgrades(submarine, mask(submarine));
    }

    public static void received(final Entity submarine, final int mask) {
        synchronized (CLIENT) {
            CLIENT.put(submarine, mask);
        }
    }

    /** A player that starts tracking an upgraded submarine is sent its upgrade mask. */
    @SubscribeEvent
    public static void onStartTracking(final PlayerEvent.StartTracking event) {
        if (event.getTarget() instanceof SubmarineEntity submarine &&
                event.getEntity() instanceof ServerPlayer player) {
            int mask = mask(submarine);
            // A zero mask is not sent, because a client with no entry already reads 0.
            if (mask != 0) {
                AbyssalNetwork.sendSubmarineUpgradesTo(player, submarine, mask);
            }
        }
    }

    /** The ordinal of each upgrade is its bit in the upgrade mask. */
    public enum Upgrade {
        /**
         * Each constant's ordinal is its bit. Reordering or inserting constants changes the
         * meaning of every mask sent between server and client.
         */
        SONAR(AbyssalAscentItems.SUBMARINE_SONAR_UPGRADE),
        SPEED(AbyssalAscentItems.SUBMARINE_SPEED_UPGRADE),
        HULL(AbyssalAscentItems.SUBMARINE_HULL_UPGRADE);

        /**
         * A Supplier, so the item is fetched on each lookup rather than when the enum is
         * initialised.
         */
        final Supplier<? extends Item> item;

        Upgrade(final Supplier<? extends Item> item) {
            this.item = item;
        }

        public Item item() {
            return item.get();
        }

        public static Upgrade of(final ItemStack stack) {
            // Returns the first constant whose item the stack matches, or null when none does,
            // which mask treats as no upgrade.
            for (Upgrade upgrade : values()) {
                if (stack.m_150930_(upgrade.item())) {
                    return upgrade;
                }
            }
            return null;
        }
    }
}
