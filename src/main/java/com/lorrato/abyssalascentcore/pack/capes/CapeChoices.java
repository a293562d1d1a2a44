/*
 * Keeps each player's chosen cape in memory on the server and broadcasts which capes are worn,
 * counting only capes that CapeList says the player owns. choose and onLogout change CHOSEN and
 * call sendToAll, which sends at once if the last broadcast was at least a second ago, and
 * otherwise schedules one held update on TIMER that returns to the server thread through execute
 * and sendHeld. onServerStarting records the server, resets the throttle and starts the ownership
 * fetch, and onServerStopped clears all of this so held updates are dropped. The CapeList listener
 * rebroadcasts once ownership arrives.
 */
package com.lorrato.abyssalascentcore.pack.capes;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Authoritative, server side record of which cape each player is wearing.
 *
 * <p>A cape is a selection made each session, kept only in memory, so it does not persist
 * across a restart.
 *
 * <p>The list is sent to a player on login, and to everyone whenever a choice actually
 * changes. Broadcasts go out at most once per second: a change made inside that gap is
 * held and sent, together with anything else pending, when the gap ends, on the server
 * thread.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class CapeChoices {

    /**
     * Keyed by player.m_20148_(); a choice is stored even when the player does not own the cape,
     * and worn() filters at send time, so the cape shows up once ownership loads without being
     * chosen again.
     */
    private static final Map<UUID, ResourceLocation> CHOSEN = new ConcurrentHashMap<>();

    /** The running server, so a delayed update has somewhere to go when its timer fires. */
    private static volatile MinecraftServer server;

    private CapeChoices() {
    }

    /** Sets {@code player}'s worn cape, with {@code null} to take it off. */
    public static void choose(ServerPlayer player, ResourceLocation cape) {
        // put and remove return the previous value, so one map call both updates and reports the
        // change: choosing the same cape twice returns it, Objects.equals is true and nothing is
        // sent; removing when nothing was chosen compares null with null and also sends nothing.
        ResourceLocation before = cape == null
                ? CHOSEN.remove(player.m_20148_())
                : CHOSEN.put(player.m_20148_(), cape);
        if (!Objects.equals(before, cape)) sendToAll();
    }

    /** The worn cape of every online player who owns the cape they chose. */
    public static Map<UUID, ResourceLocation> worn() {
        Map<UUID, ResourceLocation> worn = new HashMap<>();
        MinecraftServer running = server;
        // Before a server has started, or after it has stopped, the result is an empty map.
        if (running == null) return worn;
        for (ServerPlayer player : running.m_6846_().m_11314_()) {
            ResourceLocation cape = CHOSEN.get(player.m_20148_());
            if (cape != null && CapeList.owns(player.m_20148_(), cape)) {
                worn.put(player.m_20148_(), cape);
            }
        }
        return worn;
    }

    // the whole list is broadcast at most this often, however fast selections land.
    private static final long MIN_GAP_NANOS = 1_000_000_000L;
    /**
     * Starting one full gap back makes the first call compute wait <= 0 and send at once.
     */
    private static long lastSent = System.nanoTime() - MIN_GAP_NANOS;
    private static volatile boolean pending;

    /**
     * One daemon thread only does the waiting, and does not hold the JVM open on exit.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "AA cape broadcast");
        thread.setDaemon(true);
        return thread;
    });

    static {
        // when the ownership list arrives, say so, so everyone picks up the capes already on.
        // there is no sooner point, because until the list is here nobody knows who owns what.
        CapeList.onLoaded(() -> {
            MinecraftServer running = server;
            // The listener runs on CapeList's fetching thread, so execute hands the broadcast to
            // the server thread.
            if (running != null) running.execute(CapeChoices::sendToAll);
        });
    }

    /**
     * Sends everyone's worn capes to everyone, no more than once per {@link #MIN_GAP_NANOS}.
     *
     * <p>A call after the gap has passed sends at once. A call inside it schedules a single
     * held update for when the gap ends; further calls before then are covered by it.
     */
    private static void sendToAll() {
        MinecraftServer running = server;
        if (running == null) return;

        // Last sent at 0 s: a call at 0.3 s gives wait = 0.7 s and is held; a call at 1.2 s gives
        // a negative wait and sends at once.
        long wait = MIN_GAP_NANOS - (System.nanoTime() - lastSent);
        if (wait > 0) {
            // An update is already scheduled and will read CHOSEN when it runs, so it covers this
            // change too.
            if (pending) return;
            pending = true;
            TIMER.schedule(() -> running.execute(() -> sendHeld(running)), wait, TimeUnit.NANOSECONDS);
            return;
        }

        lastSent = System.nanoTime();
        pending = false;
        AbyssalNetwork.sendCapesWornToAll(worn());
    }

    /** The held update, on the server thread, unless the server has since stopped. */
    private static void sendHeld(MinecraftServer held) {
        // Cleared before retrying so sendToAll's pending check does not swallow it; if the gap has
        // still not passed, it schedules again.
        pending = false;
        // Identity check: a stop sets server to null and a new start sets another instance, so an
        // update held for an earlier server is dropped.
        if (server == held) sendToAll();
    }

    @SubscribeEvent
    public static void onServerStarting(ServerStartingEvent event) {
        server = event.getServer();
        // the first broadcast after starting goes out at once.
        lastSent = System.nanoTime() - MIN_GAP_NANOS;
        pending = false;
        // A second start in the same JVM does not fetch again, because load runs only once.
        CapeList.load();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        server = null;
        pending = false;
        // Choices last only for one server run.
        CHOSEN.clear();
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // the arrival gets the capes currently worn by everyone online.
        if (event.getEntity() instanceof ServerPlayer player) {
            AbyssalNetwork.sendCapesWorn(player, worn());
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // a departure is no different to taking a cape off, so everyone should hear of it.
        if (CHOSEN.remove(event.getEntity().m_20148_()) != null) sendToAll();
    }
}
