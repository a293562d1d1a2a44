/*
 * Credits quarry jobs with the real time the world spent closed. On server start it loads the
 * jobs, notes a monotonic start time and snapshots the job keys. After an asynchronous UTC sync,
 * countClosedTime runs on the server thread. It subtracts the saved UTC and the time since opening
 * from the current UTC. It converts that gap into capped ticks and credits only the unfinished
 * jobs that were present at opening. On stopping, it tries to sync the clock before the jobs are
 * flagged. On stop, it clears the shared static caches.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import com.lorrato.abyssalascentcore.compat.quarry.QuarryLog;
import com.lorrato.abyssalascentcore.compat.quarry.variant.SmasherVariants;
import com.lorrato.abyssalascentcore.util.UtcClock;

import java.util.HashSet;
import java.util.OptionalLong;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuarryClosedTime {

    /**
     * Caps the credit at 30 days, which is 2,592,000,000 ms or 51,840,000 ticks.
     */
    static final int MAX_OFFLINE_DAYS = 30;

    /**
     * A System.nanoTime reading, so it only measures elapsed time since opening, not a wall-clock
     * time.
     */
    static long openedAtNanos;
    // quarry jobs present at the moment the world opened
    static Set<QuarryKey> openedWith = Set.of();

    private QuarryClosedTime() {}

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // drop the jobs cached from a previous server so they are loaded fresh
        QuarryJobs.current = null;
        QuarryJobs opened = QuarryJobs.of(event.getServer());
        openedAtNanos = System.nanoTime();
        openedWith = new HashSet<>(opened.map.keySet());
        // fetches the real time off this thread, then counts the closed time on the server thread
        UtcClock.syncAsync().thenAccept(synced -> event.getServer().execute(() -> countClosedTime(event.getServer())));
    }

    static void countClosedTime(MinecraftServer server) {
        QuarryJobs opened = QuarryJobs.current;
        // The credit is counted once per opening. Without a UTC reading it returns early and
        // leaves offlinePending set.
        if (opened == null || !opened.offlinePending) return;
        OptionalLong now = UtcClock.now();
        if (now.isEmpty()) return;
        opened.offlinePending = false;
        // The time since opening is removed because the world was running, not closed, then.
        // Example: saved at 1,000,000 ms, now 1,090,000 ms and 30,000 ms since opening gives
        // 60,000 ms closed, which is 1200 ticks.
        long closedFor = now.getAsLong() - opened.savedUtc - (System.nanoTime() - openedAtNanos) / 1_000_000L;
        opened.m_77762_();
        if (closedFor <= 0) { QuarryLog.info("[quarry descent] world opened: no closed time to count ({} ms)", closedFor); return; }
        long ticks = Math.min(closedFor, MAX_OFFLINE_DAYS * 24L * 60L * 60L * 1_000L) / 50L;
        int counted = 0;
        for (QuarryJob job : opened.map.values()) {
            if (job.finished) continue;
            // Jobs created after the world opened accrued no closed time, so they are skipped.
            if (!openedWith.contains(new QuarryKey(job.home, job.quarry))) continue;
            QuarryOffline.addCredit(job, ticks);
            counted++;
            QuarryLog.info("[quarry descent] quarry at {} in {} (working {}): {} ticks of closed time counted, now owed {} smashes ({} ticks each)",
                    job.quarry, job.home.m_135782_(), job.working == null ? null : job.working.m_135782_(),
                    ticks, job.owed, SmasherVariants.byId(job.variant).cycleTicks());
        }
        QuarryLog.info("[quarry descent] world opened: it was closed for {} s (saved {}, now {}), counted for {} quarry job(s) of {}",
                closedFor / 1_000L, opened.savedUtc, now.getAsLong(), counted, opened.map.size());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        if (QuarryJobs.current == null) return;
        // tries briefly to fetch the real time, for the next world opening
        boolean fetched = UtcClock.syncBlocking(3_000);
        QuarryLog.info("[quarry descent] world closing: real time from the network {} (saved with the quarries: {} job(s))",
                fetched ? "fetched" : "NOT fetched (the last known is kept)", QuarryJobs.current.map.size());
        QuarryJobs.current.m_77762_();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clearing these statics keeps a later server in the same process from seeing this world's
        // jobs, blocks or smashers.
        QuarryJobs.current = null;
        QuarryBlocked.BLOCKED.clear();
        QuarryWake.LIVE.clear();
        QuarrySmashers.BY_PROXY.clear();
    }
}
