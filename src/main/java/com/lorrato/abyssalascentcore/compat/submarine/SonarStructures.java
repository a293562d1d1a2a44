/*
 * Finds scannable structures around a player for the sonar and reports the nearest few of each
 * kind. pulse lists the possible start chunk of every random-spread grid cell near the origin and
 * filters them by range and look cone. It takes verdicts already in the per-level cache and queues
 * the rest as a Job under the player's UUID. onServerTick then works through queued cells with
 * check inside a time budget, caching every verdict, empty ones included, and send trims the finds
 * before they go to the network. CACHE lists are built parallel to TARGETS, so both are indexed by
 * the same target number.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.lorrato.abyssalascentcore.compat.structures.SunkenCityHeight;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntUnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureCheckResult;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Structure detection for the Mining Sonar. A pulse walks the random-spread grid
 * cells of every scannable structure set that lie within range and inside the
 * look cone; cells already in the cache answer at once, the rest are queued as a
 * {@link Job} and resolved on the server tick within a fixed time budget per tick.
 * Results are cached per level and structure set, keyed by start chunk.
 */
public final class SonarStructures {

    /** Structures the sonar can detect. */
    public static final TagKey<Structure> SCANNABLE = TagKey.m_203882_(
            Registries.f_256944_, new ResourceLocation("abyssal_ascent", "sonar_scannable"));
    /** Detection range in blocks per structure; others use {@code DEFAULT_RANGE}. */
    private static final Map<ResourceLocation, Integer> RANGES = Map.of(
            new ResourceLocation("cataclysm", "sunken_city"), 4000,
            new ResourceLocation("abyssal_ascent", "underwater_mines"), 2000,
            new ResourceLocation("abyssal_ascent", "giant_clam"), 2000);
    /**
     * Used for structures missing from RANGES and for holders that have no id.
     */
    private static final int DEFAULT_RANGE = 2000;
    /**
     * The largest range of any structure; with the values above this is 4000.
     */
    public static final int RANGE =
            Math.max(DEFAULT_RANGE, RANGES.values().stream().mapToInt(Integer::intValue).max().orElse(0));
    /** At most this many of each structure are sent, nearest first. */
    private static final int MOST_OF_EACH = 3;
    /** Time spent resolving queued cells per server tick. */
    private static final long BUDGET_NANOS = 2_000_000L;

    /**
     * Per-structure depth rule: where the ocean floor is sampled and how the
     * reported y is derived from it.
     */
    private static final Map<ResourceLocation, Depth> DEPTHS = Map.of(
            new ResourceLocation("cataclysm", "sunken_city"),
                    new Depth(true, SunkenCityHeight::startY),
            new ResourceLocation("abyssal_ascent", "underwater_mines"),
                    new Depth(false, floor -> floor - 1),
            // the clam sits partly buried, so the pin goes well below the floor
            new ResourceLocation("abyssal_ascent", "giant_clam"),
                    new Depth(false, floor -> floor - 25));
    /**
     * Fallback rule for structures not in DEPTHS: sample the chunk corner and report the floor
     * height as is.
     */
    private static final Depth ON_THE_FLOOR = new Depth(false, floor -> floor);
    /**
     * Sentinel cached for cells that hold no structure; pulse and check compare it by identity, so
     * only this instance marks an empty cell.
     */
    private static final Found NONE = new Found(null, 0, 0, 0);

    /** The scannable placements, derived once per level from the live registries. */
    private static final Map<ServerLevel, List<Target>> TARGETS =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Resolved cells per target, keyed by start chunk. */
    private static final Map<ServerLevel, List<Long2ObjectOpenHashMap<Found>>> CACHE =
            Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * One pending job per player UUID; a new pulse overwrites an unfinished one, or drops it when
     * the cache answers the pulse at once. The concurrent map lets pulses add entries while
     * onServerTick iterates and removes.
     */
    private static final Map<UUID, Job> JOBS = new ConcurrentHashMap<>();
    /**
     * left holds cells still to resolve; found collects verdicts from both the cache and check;
     * origin is where send measures distances from.
     */
    private static final class Job {
        final ServerPlayer player;
        final ServerLevel level;
        final Vec3 origin;
        final ArrayDeque<Cell> left = new ArrayDeque<>();
        final List<Found> found = new ArrayList<>();
        Job(ServerPlayer player, ServerLevel level, Vec3 origin) {
            this.player = player;
            this.level = level;
            this.origin = origin;
        }
    }

    private SonarStructures() {
    }

    /** A detected structure — its id and the position of its pin. */
    public record Found(ResourceLocation structure, int x, int y, int z) {
    }

    /** Scan the look cone, send the per-structure-nearest verdict (cache first, budgeted). */
    public static void pulse(ServerPlayer player, Vec3 origin, Vec3 look, double halfAngle) {
        ServerLevel level = player.m_284548_();
        // Targets are derived on the first pulse in a level and reused afterwards.
        List<Target> targets = TARGETS.computeIfAbsent(level, SonarStructures::targets);
        // One map per target, at the same index as in the TARGETS list.
        List<Long2ObjectOpenHashMap<Found>> cache = CACHE.computeIfAbsent(level, l -> {
            List<Long2ObjectOpenHashMap<Found>> maps = new ArrayList<>();
            for (int i = 0; i < targets.size(); i++) maps.add(new Long2ObjectOpenHashMap<>());
            return maps;
        });
        // Only the horizontal look counts; pitch is dropped.
        Vec3 flat = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        // A near-vertical look (horizontal length squared under 1e-4) sets dot to -1 so every cell
        // passes the cone test; otherwise it is the cosine of the half angle, e.g. 30 degrees
        // gives about 0.866.
        double dot = flat.m_82556_() < 1.0E-4 ? -1.0 : Math.cos(Math.toRadians(halfAngle));
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? Vec3.f_82478_ : flat.m_82541_();
        Job job = new Job(player, level, origin);
        // The seed is needed to locate each grid cell's start chunk.
        long seed = level.m_7726_().m_255415_().m_254887_();

        for (int t = 0; t < targets.size(); t++) {
            RandomSpreadStructurePlacement placement = targets.get(t).placement();

            int range = targets.get(t).range();
            int spacing = placement.m_205003_();
            // E.g. range 4000 and spacing 40: 4000/16 = 250 chunks, /40 = 6, plus 1 gives radius
            // 7, a 15 by 15 block of cells.
            int radius = range / 16 / spacing + 1; // grid cells whose slot CAN land in range
            // Flooring before the shift and floorDiv below keep negative coordinates in the right
            // cell, e.g. chunk -1 with spacing 32 is grid cell -1, not 0.
            int chunkX = (int) Math.floor(origin.f_82479_) >> 4;
            int chunkZ = (int) Math.floor(origin.f_82481_) >> 4;
            int gridX = Math.floorDiv(chunkX, spacing);
            int gridZ = Math.floorDiv(chunkZ, spacing);
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // The start chunk depends only on the seed and the cell, which is why it can
                    // serve as the cache key.
                    ChunkPos start = placement.m_227008_(seed, ((gridX + dx) * spacing),
                            ((gridZ + dz) * spacing));
                    double rx = start.m_151390_() - origin.f_82479_;
                    double rz = start.m_151393_() - origin.f_82481_;
                    double distance = Math.sqrt(rx * rx + rz * rz);
                    if (distance > range) continue;
                    // Compares the cosine between offset and look with dot; starts within one
                    // block of the origin skip the test, which also avoids dividing by zero.
                    if (distance > 1.0 && (rx * dir.f_82479_ + rz * dir.f_82481_) / distance < dot) continue;
                    Found cached = cache.get(t).get(start.m_45588_());
                    if (cached == null) {
                        job.left.add(new Cell(t, start));
                    } else if (cached != NONE) {
                        job.found.add(cached);
                    }
                }
            }
        }
        // Everything came from the cache, so the result is sent at once instead of waiting for a
        // tick.
        if (job.left.isEmpty()) {
            JOBS.remove(player.m_20148_());
            send(job);
        } else {
            JOBS.put(player.m_20148_(), job);
        }
    }

    /**
     * Only random-spread placements are kept, because pulse needs their spacing and grid.
     */
    private static List<Target> targets(ServerLevel level) {
        // random-spread sets with at least one scannable structure; the set's
        // range is the largest among those structures
        List<Target> targets = new ArrayList<>();
        for (Holder<StructureSet> set : level.m_7726_().m_255415_().m_255252_()) {
            if (!(set.m_203334_().f_210004_() instanceof RandomSpreadStructurePlacement placement)) continue;
            List<Holder<Structure>> scannable = new ArrayList<>();
            int range = 0;
            for (StructureSet.StructureSelectionEntry entry : set.m_203334_().f_210003_()) {
                if (!entry.f_210026_().m_203656_(SCANNABLE)) continue;
                scannable.add(entry.f_210026_());
                range = Math.max(range, range(entry.f_210026_().m_203543_()
                        .map(ResourceKey::m_135782_).orElse(null)));
            }
            // Sets with no tagged member are skipped, so target indices count scannable sets only.
            if (!scannable.isEmpty()) targets.add(new Target(placement, scannable, range));
        }
        return targets;
    }

    private static int range(ResourceLocation structure) {
        return structure == null ? DEFAULT_RANGE : RANGES.getOrDefault(structure, DEFAULT_RANGE);
    }

    // ---- Scheduler -------------------------------------------------------------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Works only in the END phase, and returns at once when no job is pending.
        if (event.phase != TickEvent.Phase.END || JOBS.isEmpty()) return;
        // One deadline covers all jobs this tick, so jobs early in iteration order may use the
        // whole budget.
        long deadline = System.nanoTime() + BUDGET_NANOS;
        Iterator<Job> jobs = JOBS.values().iterator();
        while (jobs.hasNext()) {
            Job job = jobs.next();
            // A job is dropped unsent when the player's m_9232_ check holds or the player has
            // changed level, since its cells belong to the old level.
            if (job.player.m_9232_() || job.player.m_284548_() != job.level) {
                jobs.remove();
                continue;
            }
            // Fetched per job because jobs can belong to different levels.
            ChunkGeneratorStructureState state = job.level.m_7726_().m_255415_();
            while (!job.left.isEmpty() && System.nanoTime() < deadline) {
                check(job, state, job.left.poll());
            }
            // Finished jobs leave the map before sending; unfinished ones keep their queue and
            // resume next tick.
            if (job.left.isEmpty()) {
                jobs.remove();
                send(job);
            }
            // Jobs not yet reached keep their queues untouched until the next tick.
            if (System.nanoTime() >= deadline) return; // the tick's budget is spent
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Discards any pending job, so nothing is sent to a player who has left.
        JOBS.remove(event.getEntity().m_20148_());
    }

    /** Resolves one cell and caches the verdict. */
    private static void check(Job job, ChunkGeneratorStructureState state, Cell cell) {
        // The cell's index is valid in both lists because each CACHE list was sized from TARGETS.
        Target target = TARGETS.get(job.level).get(cell.target());
        Long2ObjectOpenHashMap<Found> cache = CACHE.get(job.level).get(cell.target());
        ChunkPos start = cell.start();
        // Read again because another job may have resolved the same cell after this one was
        // queued.
        Found found = cache.get(start.m_45588_());
        if (found == null) {
            found = NONE;
            // the placement must allow a start here; then the first structure
            // whose start is not ruled out is taken
            boolean anchored = target.placement().m_255071_(state, start.f_45578_, start.f_45579_);
            for (Holder<Structure> structure : target.structures()) {
                if (!anchored) break;
                // Any result other than START_NOT_PRESENT counts as a find, so the order of
                // target.structures() decides which member wins.
                if (job.level.m_215010_().m_220473_(start,
                        structure.m_203334_(), false) == StructureCheckResult.START_NOT_PRESENT) continue;
                ResourceLocation id = structure.m_203543_().map(ResourceKey::m_135782_).orElse(null);
                if (id == null) break; // a direct holder has no id
                found = new Found(id, start.m_151390_(), depth(job.level, id, start), start.m_151393_());
                break;
            }
            cache.put(start.m_45588_(), found); // NONE is cached too, so empty cells are not checked twice
        }
        if (found != NONE) job.found.add(found);
    }

    /** The structure's pin height: the ocean floor at the chunk, mapped through the structure's depth rule. */
    private static int depth(ServerLevel level, ResourceLocation structure, ChunkPos start) {
        // E.g. a giant clam with a floor at y 40 is reported at y 15.
        Depth rule = DEPTHS.getOrDefault(structure, ON_THE_FLOOR);
        int x = rule.middle() ? start.m_151390_() : start.m_45604_();
        int z = rule.middle() ? start.m_151393_() : start.m_45605_();
        // The height is the generator's OCEAN_FLOOR_WG height at the sample column.
        int floor = level.m_7726_().m_8481_().m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG,
                level, level.m_7726_().m_214994_());
        return rule.fromFloor().applyAsInt(floor);
    }

    private static void send(Job job) {
        // drop finds beyond their structure's range, then keep the nearest
        // MOST_OF_EACH per structure
        List<Found> nearest = new ArrayList<>(job.found);
        // Each find is checked against its own structure's range, which can be narrower than the
        // set's range; squared distances avoid a square root.
        nearest.removeIf(f -> Math.pow(f.x() - job.origin.f_82479_, 2)
                + Math.pow(f.z() - job.origin.f_82481_, 2) > Math.pow(range(f.structure()), 2));
        nearest.sort(Comparator.comparingDouble(
                f -> Math.pow(f.x() - job.origin.f_82479_, 2) + Math.pow(f.z() - job.origin.f_82481_, 2)));
        Map<ResourceLocation, Integer> shown = new HashMap<>();
        // Counts per structure in sorted order, so the first three of each survive, e.g. of four
        // sunken cities the farthest is dropped.
        nearest.removeIf(f -> shown.merge(f.structure(), 1, Integer::sum) > MOST_OF_EACH);
        AbyssalNetwork.sendSonarStructures(
                job.player, nearest);
    }

    /** One scannable placement: its grid, its member structures, its look range. */
    private record Target(RandomSpreadStructurePlacement placement, List<Holder<Structure>> structures, int range) {}

    /**
     * How a structure's depth is read: {@code middle} samples the floor at the
     * chunk's middle (true) or its corner (false); {@code fromFloor} maps the
     * floor height to the reported y.
     */
    private record Depth(boolean middle, IntUnaryOperator fromFloor) {}

    /**
     * A queued grid cell: its index into the target lists and its start chunk.
     */
    private record Cell(int target, ChunkPos start) {}
}
