/*
 * Tallies, in static lock-free counters shared by every caller, what the zone-layer spawn logic
 * decides and where spawns actually land, and turns them into a text report. Spawn code calls
 * picked, source, spawned, generated, crowded and despawned as events happen; reset zeroes
 * everything; report reads the counters together with ZoneLayers' live player masks and a census
 * of the mobs present now, ending in a one-line verdict. Whether a layer counts as occupied is
 * read from ZoneLayers at the moment each event is recorded, so a later change in who stands where
 * does not move earlier counts.
 */
package com.lorrato.abyssalascentcore.compat.performance.layers;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * How well the zone layers choose spawns: every spawn try is counted and whether it was kept, so a
 * report can show how much spawning still lands in a layer with no player.
 */
public final class ZoneLayerStats {
    /** What became of one spawn try. */
    enum Outcome { NO_PLAYER, KEPT, ROCK, EMPTY_LAYER }

    private ZoneLayerStats() {}
    /** Age in ticks under which a creature counts as young (one minute). */
    private static final int YOUNG = 20 * 60;

    /**
     * Counts every pick except NO_PLAYER, so it always equals KEPT + ROCK + EMPTY and serves as
     * the denominator of the kept percentage in the report.
     */
    private static final AtomicLong TRIES = new AtomicLong();
    private static final AtomicLong KEPT = new AtomicLong();
    private static final AtomicLong ROCK = new AtomicLong();
    private static final AtomicLong EMPTY = new AtomicLong();
    private static final AtomicLong NO_PLAYER = new AtomicLong();

    /** Spawns per source name, as {layer with a player, layer without, layer not found}. */
    private static final Map<String, long[]> BY_SOURCE = new ConcurrentHashMap<>();
    /**
     * DESPAWNED counts calls to despawned(); UNKNOWN counts spawns reported with layer -1.
     */
    private static final AtomicLong DESPAWNED = new AtomicLong();
    private static final AtomicLong UNKNOWN = new AtomicLong();

    /** Chunk generation's own spawner placements: kept, and refused for an empty layer. */
    private static final AtomicLong GENERATED_KEPT = new AtomicLong();
    private static final AtomicLong GENERATED_REFUSED = new AtomicLong();
    /** Water-creature spawns refused because too many of that kind are already near. */
    private static final AtomicLong CROWDED = new AtomicLong();

    /** Natural spawns by layer, split by whether the layer had a player at that moment. */
    private static final AtomicLong[] SPAWNED_OCCUPIED = counters();
    private static final AtomicLong[] SPAWNED_EMPTY = counters();

    /**
     * Builds one counter per layer so SPAWNED_OCCUPIED and SPAWNED_EMPTY can be indexed directly
     * by a layer from 0 to LAYERS - 1.
     */
    private static AtomicLong[] counters() {
        AtomicLong[] out = new AtomicLong[ZoneLayers.LAYERS];
        for (int i = 0; i < out.length; i++) {
            out[i] = new AtomicLong();
        }
        return out;
    }

    /** Accounts one spawn try. */
    static void picked(Outcome o) {
        // A try made while no player holds any layer is kept out of TRIES, so it does not lower
        // the kept percentage; it only feeds NO_PLAYER.
        if (o != Outcome.NO_PLAYER) {
            TRIES.incrementAndGet();
        }
        switch (o) {
            case KEPT -> KEPT.incrementAndGet();
            case ROCK -> ROCK.incrementAndGet();
            case EMPTY_LAYER -> EMPTY.incrementAndGet();
            case NO_PLAYER -> NO_PLAYER.incrementAndGet();
        }
    }

    public static void crowded() {
        CROWDED.incrementAndGet();
    }

    /** Classifies one spawn by where its creature lands: occupied, empty, or none found. */
    public static void source(String name, int layer) {
        // computeIfAbsent creates the array at most once per name, but the increment is a plain
        // long[] write, so it is guarded by locking that array. Slot choice: layer -1 goes to slot
        // 2, an occupied layer to slot 0, any other layer to slot 1; layer 1 while only layer 2 is
        // occupied lands in slot 1.
        long[] n = BY_SOURCE.computeIfAbsent(name, k -> new long[3]);
        synchronized (n) {
            n[layer < 0 ? 2 : ZoneLayers.isOccupied(layer) ? 0 : 1]++;
        }
    }

    public static void generated(boolean kept) {
        (kept ? GENERATED_KEPT : GENERATED_REFUSED).incrementAndGet();
    }

    static void despawned() {
        DESPAWNED.incrementAndGet();
    }

    /** The layer a natural spawn landed in, or -1 where none was found. */
    public static void spawned(int layer) {
        // The split uses the occupied mask at this moment, which includes layers a player only
        // looks into, so a spawn in a layer that is merely seen counts as occupied.
        if (layer < 0) {
            UNKNOWN.incrementAndGet();
        } else {
            (ZoneLayers.isOccupied(layer) ? SPAWNED_OCCUPIED : SPAWNED_EMPTY)[layer].incrementAndGet();
        }
    }

    /** Sets every counter back to zero. */
    public static void reset() {
        // BY_SOURCE is cleared rather than zeroed, so a source reappears in the report only once
        // it spawns again.
        AtomicLong[] a = {TRIES, KEPT, ROCK, EMPTY, NO_PLAYER, DESPAWNED, UNKNOWN,
            GENERATED_KEPT, GENERATED_REFUSED, CROWDED};
        for (AtomicLong c : a) {
            c.set(0);
        }
        BY_SOURCE.clear();
        for (int i = 0; i < ZoneLayers.LAYERS; i++) {
            SPAWNED_OCCUPIED[i].set(0);
            SPAWNED_EMPTY[i].set(0);
        }
    }

    public static List<String> report(ServerLevel level) {
        List<String> out = new ArrayList<>();
        // Compares the level against the zone so the header and the verdict can say whether the
        // reading was taken where the layers apply.
        boolean zone = level.m_46472_() == PackLevels.RADMAGSTORIC_ZONE;
        out.add("Zone layers (the Radmagstoric Zone): config " + (PerformanceConfig.zoneLayersEnabled() ? "on" : "OFF")
            + ", despawn after " + PerformanceConfig.zoneLayerDespawnSeconds() + " s; you are "
            + (zone ? "in the zone" : "NOT in the zone (run it there)"));
        // Layers only seen are occupied & ~inhabited: with a player standing in layer 1 (0b010)
        // and looking down into layer 0, occupied is 0b011 and the second list shows 0.
        int occupied = ZoneLayers.occupiedMask();
        out.add("Layers with a player: " + (ZoneLayers.inhabitedMask() == 0 ? "none"
            : names(ZoneLayers.inhabitedMask()))
            + "; also in sight of one through an opening: "
            + (occupied == ZoneLayers.inhabitedMask() ? "none" : names(occupied & ~ZoneLayers.inhabitedMask())));
        out.add("Players (a layer counts within 160 blocks of its player, "
            + "not across the whole zone):");
        // For each player: the own layer from ZoneLayers (-1 means update has not placed them yet)
        // and every layer they hold, own and seen.
        for (ServerPlayer player : level.m_6907_()) {
            int mine = ZoneLayers.layerOf(player.m_20148_());
            out.add("  " + player.m_36316_().getName() + ": "
                + (mine < 0 ? "not placed yet" : "layer " + mine) + ", has "
                + (ZoneLayers.maskOf(player.m_20148_()) == 0 ? "none" : names(ZoneLayers.maskOf(player.m_20148_()))));
        }

        long tries = TRIES.get();
        // The percentage is guarded against zero tries; 30 kept of 40 tries prints 75%.
        out.add(String.format("Spawn tries chosen by the layers: %d (kept %d = %.0f%%, dropped for rock %d,"
                + " for an empty layer %d); with no player in any layer: %d",
            tries, KEPT.get(), tries == 0 ? 0.0 : 100.0 * KEPT.get() / tries,
            ROCK.get(), EMPTY.get(), NO_PLAYER.get()));
        // emptyShare totals the natural spawns that landed in an empty layer, over all layers; any
        // value above zero makes the verdict FAILING.
        long emptyShare = 0;
        for (int l = 0; l < ZoneLayers.LAYERS; l++) {
            emptyShare += SPAWNED_EMPTY[l].get();
            out.add(String.format("  Layer %d: %d natural spawns with a player in it, %d without%s",
                l, SPAWNED_OCCUPIED[l].get(), SPAWNED_EMPTY[l].get(),
                ZoneLayers.isOccupied(l) ? "  (player here now)" : ""));
        }
        out.add("  Spawns whose layer could not be found: " + UNKNOWN.get()
            + "; creatures that left from an empty layer: " + DESPAWNED.get());
        out.add("Creatures chunk generation placed (modded): " + GENERATED_KEPT.get() + " kept in a layer with a"
            + " player, " + GENERATED_REFUSED.get() + " refused for a layer with none"
            + (PerformanceConfig.zoneLayerGenerationSpawns() ? "" : " (zoneLayerGenerationSpawns is OFF)"));
        // Each source is appended after a newline and the text is split back on newlines, so every
        // source becomes its own report line, in the map's iteration order.
        StringBuilder bySource = new StringBuilder("Every spawn in the zone by source (layer with a player"
            + " / without / layer not found):");
        BY_SOURCE.forEach((source, n) -> bySource.append("\n  ").append(source).append(": ")
            .append(n[0]).append(" / ").append(n[1]).append(" / ").append(n[2]));
        out.addAll(List.of(bySource.toString().split("\n")));
        out.add("Natural water-creature spawns refused for too many of their kind near (zoneWaterDensityCap "
            + PerformanceConfig.zoneWaterDensityCap() + "): " + CROWDED.get());

        // The census reflects the mobs present now, while the counts above accumulate since the
        // last reset.
        out.addAll(census(level));
        out.add(verdict(zone, occupied, tries, emptyShare));
        return out;
    }

    /**
     * Lists the set bits of a layer mask as comma-separated layer numbers, lowest first: 0b101
     * gives "0, 2".
     */
    private static String names(int mask) {
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < ZoneLayers.LAYERS; l++) {
            if ((mask & (1 << l)) != 0) {
                sb.append(sb.length() == 0 ? "" : ", ").append(l);
            }
        }
        return sb.toString();
    }

    /** Counts the mobs that are in the zone now, per layer, split modded from vanilla, with the
     *  modded mobs in empty layers broken down by why each is staying. */
    private static List<String> census(ServerLevel level) {
        // Per-layer counts here use the layer under the mob's current position, while the
        // empty-layer breakdown uses inEmptyLayer, which checks the mob's assigned layer against
        // the players near it, so the two can disagree for a mob that has moved.
        int[] modded = new int[ZoneLayers.LAYERS];
        int[] vanilla = new int[ZoneLayers.LAYERS];
        int unknown = 0;
        Map<String, Integer> emptyKinds = new HashMap<>();
        Map<String, Integer> reasons = new HashMap<>();
        Map<String, Integer> allModded = new HashMap<>();
        int[] ticking = new int[ZoneLayers.LAYERS];
        int emptyTotal = 0;
        int emptyNotTicking = 0;
        int freshEmpty = 0;
        for (Entity e : level.m_8583_()) {
            // Only Mob instances are counted; a mob with no floor below it or standing in an open
            // cave goes to unknown and is left out of every other tally.
            if (!(e instanceof Mob mob)) {
                continue;
            }
            int layer = ZoneLayers.layerOf(level, mob.m_20183_());
            if (layer < 0) {
                unknown++;
                continue;
            }
            // A mob is vanilla when its registry key's namespace is minecraft; any other namespace
            // counts as modded.
            if ("minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135827_())) {
                vanilla[layer]++;
            } else {
                modded[layer]++;
            }
            if (!"minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135827_())) {
                allModded.merge(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135815_(), 1, Integer::sum);
            }
            // live feeds both the per-layer ticking count and, for mobs in empty layers, the
            // first-choice reason below.
            boolean live = level.m_143340_(mob.m_20183_());
            if (live) {
                ticking[layer]++;
            }
            // Only modded mobs whose assigned layer no near player holds go on to the stay
            // breakdown.
            if (!ZoneLayers.inEmptyLayer(mob)
                || "minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135827_())) {
                continue;
            }
            emptyKinds.merge(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()).m_135815_(), 1, Integer::sum);
            emptyTotal++;
            if (!live) {
                emptyNotTicking++;
            }
            // YOUNG is 1200 ticks, so a mob whose tick count is below that is reported as under a
            // minute old.
            if (mob.f_19797_ < YOUNG) {
                freshEmpty++;
            }
            // A mob in a chunk that is not ticking gets that reason without asking stayReason; a
            // null reason means nothing is keeping it.
            String reason = !live ? "its chunk is not ticking" : ZoneLayerSpawning.stayReason(mob);
            reasons.merge(reason == null ? "nothing (it should leave in time)" : reason, 1, Integer::sum);
        }
        List<String> out = new ArrayList<>();
        out.add("Mobs now (modded / vanilla), by layer:");
        for (int l = 0; l < ZoneLayers.LAYERS; l++) {
            out.add(String.format("  Layer %d: %d / %d, %d of them in ticking chunks  (%s)", l, modded[l],
                vanilla[l], ticking[l], ZoneLayers.isOccupied(l) ? "has a player"
                    : "empty: modded mobs leave over time, some stay near a player"));
        }
        out.add("  In no layer (no floor found / chunk not loaded): " + unknown);
        StringBuilder stays = new StringBuilder("  Modded mobs in empty layers: " + emptyTotal
            + " (" + emptyNotTicking + " in chunks that are not ticking, "
            + freshEmpty + " under a minute old). Why they are still there:");
        // Sorted by count, largest first, by subtracting the counts in the comparator; split on
        // newlines so each reason becomes its own line.
        reasons.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue())
            .forEach(en -> stays.append("\n    ").append(en.getValue()).append("  ").append(en.getKey()));
        out.addAll(List.of(stays.toString().split("\n")));
        StringBuilder allKinds = new StringBuilder("  Most numerous modded mobs, all layers:");
        // Only the ten most common modded kinds are shown here, and only the eight most common in
        // empty layers below.
        allModded.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
            .forEach(en -> allKinds.append(" ").append(en.getKey()).append(" ").append(en.getValue()));
        out.add(allKinds.toString());
        StringBuilder kinds = new StringBuilder("  Modded mobs in empty layers, by kind:");
        emptyKinds.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(8)
            .forEach(en -> kinds.append(" ").append(en.getKey()).append(" ").append(en.getValue()));
        out.add(kinds.toString());
        return out;
    }

    /**
     * Checks run in a fixed order and the first match wins: config off, wrong level, nobody
     * placed, then any empty-layer spawn as FAILING before the no-tries case, so a failure is
     * reported even when no tries were counted.
     */
    private static String verdict(boolean zone, int occupied, long tries, long emptyShare) {
        if (!PerformanceConfig.zoneLayersEnabled()) {
            return "Verdict: the layers are OFF in the config (zoneLayers).";
        }
        if (!zone) {
            return "Verdict: not in the zone, nothing to judge here.";
        }
        if (occupied == 0) {
            return "Verdict: no player is placed in a layer (are you in the zone, with a floor under you?).";
        }
        if (emptyShare > 0) {
            return "Verdict: FAILING: " + emptyShare
                + " natural spawns happened in a layer with no player.";
        }
        if (tries == 0) {
            return "Verdict: no spawn tries counted yet; wait a minute in the zone, then run it again.";
        }
        return "Verdict: working: tries are kept to the layers with a player, and no spawn has landed"
            + " in an empty one.";
    }
}
