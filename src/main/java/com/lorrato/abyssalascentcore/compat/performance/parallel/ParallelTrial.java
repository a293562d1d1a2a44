/*
 * Holds a single static trial. start names an entity type and a per-pass cap, and newPass resets
 * the cap's counter at each collection pass. takes admits instances of that type until the cap is
 * hit, and failed counts their worker throws until the trial stops itself. Statistics survive stop
 * so status can still report the last trial's throws; start clears them for the next trial.
 */
package com.lorrato.abyssalascentcore.compat.performance.parallel;

import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;

/** A trial that ticks one entity type on worker threads, up to a cap of instances per collection
 *  pass. It stops after {@link #STOP_AFTER} worker throws and tells whoever started it. */
public final class ParallelTrial {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Worker throws after which the trial stops. */
    private static final int STOP_AFTER = 5;

    /**
     * Trial entity type; null means no trial, and every query treats that as inactive.
     */
    private static ResourceLocation type;
    /** The cap this trial runs under, per collection pass */
    private static int max;
    /** Instances taken this pass; reset by {@link #newPass} */
    private static int takenThisPass;
    /** Ticks redirected to workers, all passes */
    private static long ticks;
    /** Worker throws of the trial type */
    private static long failures;
    /** The latest of them, for the status line */
    private static String lastFailure = "";
    /** Who started the trial; told when it stops */
    private static UUID starter;
    /**
     * Server used to look up the starter when the stop is announced.
     */
    private static MinecraftServer server;

    private ParallelTrial() {
    }

    /**
     * Starting replaces any running trial and zeroes its counters.
     */
    public static void start(MinecraftServer minecraft, UUID by,
                             ResourceLocation id, int cap) {
        type = id;
        max = cap;
        failures = 0;
        ticks = 0;
        lastFailure = "";
        starter = by;
        server = minecraft;
        LOGGER.info("Parallel trial: {} (up to {} at a time) now ticks on worker threads", id, cap);
    }

    /**
     * Failures and the last failure text are kept, so status can still describe the stopped trial.
     */
    public static synchronized void stop() {
        type = null;
        starter = null;
        server = null;
    }

    public static boolean active() {
        return type != null;
    }

    static long ticks() {
        return ticks;
    }

    static long failures() {
        return failures;
    }

    static String lastFailure() {
        return lastFailure;
    }

    static void newPass() {
        takenThisPass = 0;
    }

    /** Claims {@code entity} for the trial if it is of the trial type, not removed, neither riding
     *  nor ridden, and the pass has room left. */
    static boolean takes(Entity entity, ResourceLocation id) {
        if (type == null || !type.equals(id) || entity.m_213877_()
                || entity.m_20159_() || entity.m_20160_()) {
            return false;
        }
        // Example: with a cap of 3, the fourth matching entity in one pass is refused and ticks on
        // the caller's path; newPass makes room again.
        if (takenThisPass >= max) {
            return false;
        }
        takenThisPass++;
        // ticks counts claims, one per admitted entity per pass, across all passes.
        ticks++;
        return true;
    }

    /** Counts a worker throw of the trial type; after {@link #STOP_AFTER} of them the trial stops
     *  and its starter is told why. */
    static synchronized void failed(Entity entity, Throwable failure) {
        // Throws from other types, or after the trial has stopped, are ignored and never counted.
        if (type == null || !entity.m_6095_().m_204041_().m_205785_().m_135782_().equals(type)) {
            return;
        }
        failures++;
        lastFailure = failure.toString();
        LOGGER.warn("Parallel trial: {} threw on a worker ({} so far)", type, failures, failure);
        // Example: the fifth throw reaches STOP_AFTER, so the starter is told and the trial ends,
        // with its counts kept for status.
        if (failures >= STOP_AFTER) {
            String text = "trial of " + type + " stopped: it threw " + failures
                    + " times, last: " + lastFailure;
            notifyStarter(text);
            LOGGER.warn("Parallel trial: {}", text);
            stop();
        }
    }

    /** Sends {@code text} to the starter, if online, through {@link ParallelDeferral#later}. */
    private static void notifyStarter(String text) {
        // Fields are copied into locals because stop() nulls them right after this call, while the
        // message runs later.
        MinecraftServer minecraft = server;
        UUID by = starter;
        if (minecraft == null || by == null) {
            return;
        }
        // Handed to ParallelDeferral.later rather than sent from the thread that saw the throw,
        // which may be a worker.
        ParallelDeferral.later(() -> {
            ServerPlayer player = minecraft.m_6846_().m_11259_(by);
            // A starter who is offline gets nothing; the stop is still logged.
            if (player != null) {
                player.m_213846_(Component.m_237110_("message.abyssalascentcore.parallel_line", new Object[]{text}));
            }
        });
    }

    public static String status() {
        // Example: after a trial stopped with five throws, this reads "no trial running (the last
        // one threw 5 times: " followed by the last failure.
        return type == null
                ? "no trial running" + (failures > 0
                    ? " (the last one threw " + failures + " times: " + lastFailure + ")" : "")
                : "trying " + type + " (up to " + max + " at a time): "
                + ticks + " ticks on workers, " + failures + " failures"
                + (failures > 0 ? ", last: " + lastFailure : "");
    }
}
