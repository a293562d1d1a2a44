/*
 * More performance helpers on a booted stand-in server: the zone layers placed
 * by the level tick, backfilled with Alex's Caves' cave creatures and read by the debug command, retrogen drained at the end of the server tick,
 * and the helpers the worldgen, Citadel, Formations and part-entity mixins hand on to, called as
 * those mixins call them. The stack's opening-only chunk loading (an Immersive Portals job) is
 * here too, as it needs the server. Three helpers stop at a mod mixin interface no stand-in can
 * implement, so their tests stop short of that cast: StagedCreatureAi.stage (StagedCreatureAi.Holder),
 * the BiomeManagerAccessor in MixinSurfaceSystemBiomeCache before SurfaceBiomes.remembering, and
 * TickingChunkCache's cached walk (ChunkMapHolderInvoker).
 */
package com.lorrato.abyssalascentcore.compat.performance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evandev.reliable_replacer.data.ReplacementRule;
import com.evandev.reliable_replacer.logic.RuleManager;
import com.github.alexmodguy.alexscaves.server.entity.ACEntityRegistry;
import com.github.alexthe666.citadel.server.entity.pathfinding.raycoms.ChunkCache;
import com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.Prehistoric;
import com.google.common.cache.Cache;
import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.immersive_portals.OpeningOnlyLoading;
import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayerSpawning;
import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayers;
import com.lorrato.abyssalascentcore.compat.prehistoric.StagedCreatureAi;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.PiecesContainer;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;

/**
 * Every test shares one server and player; tests that move the player put them back at the
 * overworld origin, and tests that change a config value restore it in a finally block.
 */
class PerformanceMoreJobsTest {

    private static TestServer host;

    @BeforeAll
    static void start() {
        host = TestServer.get();
    }

    @Test
    void zoneLayersPlaceThePlayerOnTheLevelTickAndMoveSpawnTriesIntoTheirLayer() {
        ServerLevel zone = host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        // A floor at y -1 across chunk (0,0), so the player placed at y 0 stands on it.
        Worldgen.fill(zone, 0, -1, 0, 15, -1, 15, Blocks.f_50069_);
        host.place(zone, 8.5, 0, 8.5);
        // The zone's END level tick places the player by the floor under them: y -1 is layer 1.
        String report = host.run("aa debug zonelayers reset").text() + host.run("aa debug zonelayers").text();
        assertEquals(1, ZoneLayers.layerOf(host.player.m_20148_()));
        assertTrue(report.contains("Layers with a player: 1;"), report);
        assertTrue(report.contains("Player: layer 1, has 1"), report);

        // The natural spawner's getRandomPosWithin hands its spot to pick: it keeps a spot in
        // -23..28 that is open and over a layer-1 floor, and sends rock or a floorless spot to the
        // world bottom so the try fails.
        BlockPos vanilla = new BlockPos(4, 100, 4);
        int kept = 0;
        int dropped = 0;
        // Sixty tries give the random height room to hit both outcomes, open air over the floor
        // and rock or no floor.
        for (int i = 0; i < 60; i++) {
            BlockPos picked = ZoneLayerSpawning.pick(zone, zone.m_6325_(0, 0), vanilla);
            assertEquals(4, picked.m_123341_());
            if (picked.m_123342_() == zone.m_141937_()) {
                dropped++;
            } else {
                // The floor is at y -1, so an open spot over it starts at y 0; the upper bound is
                // the top of the layer's range.
                assertTrue(picked.m_123342_() >= 0 && picked.m_123342_() <= 28, picked.toString());
                kept++;
            }
        }
        // Both outcomes must show up, proving pick both keeps and drops spots.
        assertTrue(kept > 0 && dropped > 0, kept + " kept, " + dropped + " dropped");
        // Rock from y -30 to 30 in the spot's column leaves no open place, so every pick must
        // drop.
        Worldgen.fill(zone, 4, -30, 4, 4, 30, 4, Blocks.f_50069_);
        assertEquals(zone.m_141937_(), ZoneLayerSpawning.pick(zone, zone.m_6325_(0, 0), vanilla).m_123342_(),
                "all rock");
        String after = host.run("aa debug zonelayers").text();
        // 61 is the 60 loop picks plus the one all-rock pick.
        assertTrue(after.contains("Spawn tries chosen by the layers: 61 (kept " + kept), after);
        assertTrue(after.contains("dropped for rock"), after);
        // Outside the zone the spot is left as the spawner chose it.
        assertSame(vanilla, ZoneLayerSpawning.pick(host.overworld, host.overworld.m_6325_(0, 0), vanilla));

        // A player far off, or in another level, holds no layer near the spot.
        assertEquals(-1, ZoneLayers.maskNear(1000, 1000));
        // Moving the player out and ticking lets the level tick clear their layer, so no layer is
        // inhabited.
        host.place(host.overworld, 0.5, 64, 0.5);
        host.tick();
        assertEquals(-1, ZoneLayers.layerOf(host.player.m_20148_()), "left the zone");
        assertEquals(0, ZoneLayers.inhabitedMask());
    }

    @Test
    void aLayerAPlayerEntersIsBackfilledWithAlexsCavesCaveCreatures() {
        ServerLevel zone = host.server.m_129880_(PackLevels.RADMAGSTORIC_ZONE);
        // What a data pack gives the zone's caves: Alex's Caves' cave creatures in their own category.
        MobSpawnSettings spawns = new MobSpawnSettings();
        // One zombie entry with weight 1 and a group of exactly 1, put in Alex's Caves'
        // cave-creature category rather than a vanilla one.
        spawns.add(ACEntityRegistry.CAVE_CREATURE, List.of(new MobSpawnSettings.SpawnerData(EntityType.f_20501_, 1, 1, 1)));
        Holder<Biome> caves = Holder.m_205709_(new Biome(0.5F, 0.5F, spawns));
        for (int cx = 121; cx <= 129; cx++) {
            // Chunks 121 to 129 on both axes, a 9 by 9 square of 81 chunks, get the cave biome;
            // they cover blocks 1936 to 2079.
            for (int cz = 121; cz <= 129; cz++) zone.m_6325_(cx, cz).m_183442_((x, y, z, sampler) -> caves, null);
        }
        // A floor at y 0 over the same square, so the player at y 1 is in layer 1 and packs land
        // on it.
        Worldgen.fill(zone, 1936, 0, 1936, 2079, 0, 2079, Blocks.f_50069_);
        host.place(zone, 2000.5, 1, 2000.5);
        // The player lands in layer 1; its 81 chunks are walked six a tick, three in ten get a pack.
        host.ticks(20);
        // The box's y range -23 to 28 is layer 1's, over the same 1936 to 2080 square.
        List<Zombie> packs = zone.m_45976_(Zombie.class, new AABB(1936, -23, 1936, 2080, 28, 2080));
        assertTrue(packs.size() > 5, packs.size() + " placed");
        assertTrue(packs.stream().allMatch(mob -> mob.m_20186_() == 1.0), "on the layer's floor");
        // Removes the packs and moves the player out, so the shared level keeps no zone state for
        // later tests.
        packs.forEach(zone::removeEntity);
        host.place(host.overworld, 0.5, 64, 0.5);
        host.tick();
    }

    @Test
    void retrogenWaitsForTheEndOfTheTickAndOnlyRunsWhereItsRulesSay() throws Exception {
        Path rules = host.folder.resolve("config/reliable_replacer");
        Files.createDirectories(rules);
        // The one rule file names stone and covers the abyssal sea dimension only.
        Files.writeString(rules.resolve("sea.json"), "{\"inputs\": [\"minecraft:stone\"], \"dimensions\": [\"abyssal_ascent:abyssal_sea\"]}");
        // A file that is not a rule sits beside it; the test expects it not to stop the rule being
        // read.
        Files.writeString(rules.resolve("notes.txt"), "not a rule");
        // The replacer's rule table is set directly: stone becomes the replacement block's default
        // state.
        RuleManager.RULES_BY_BLOCK = Map.of(Blocks.f_50069_,
                List.of(new ReplacementRule(Blocks.f_50493_.m_49966_(), Set.of(), true)));
        ServerLevel sea = host.server.m_129880_(TestServer.ABYSSAL_SEA);
        BlockPos pos = new BlockPos(300, 10, 300);
        // The same stone block is set at one position in both levels, so only the dimension
        // differs.
        sea.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);
        host.overworld.m_7731_(pos, Blocks.f_50069_.m_49966_(), 2);

        // MixinRetrogenHandlerDeferred asks defer at the head of processChunk: the overworld is left
        // out by the rule file, and the sea's chunk waits in the queue.
        assertTrue(DeferredRetrogen.defer(host.overworld.m_46745_(pos)));
        assertTrue(DeferredRetrogen.defer(sea.m_46745_(pos)));
        assertTrue(sea.m_8055_(pos).m_60713_(Blocks.f_50069_), "not yet");
        // The deferred chunk is processed when this tick ends, not when defer was called.
        host.tick();
        assertTrue(sea.m_8055_(pos).m_60713_(Blocks.f_50493_), "drained at the end of the tick");
        assertTrue(host.overworld.m_8055_(pos).m_60713_(Blocks.f_50069_), "never in an uncovered dimension");
    }

    @Test
    void citadelPathCachesLetGoOfTheirChunks() {
        BlockPos stone = new BlockPos(20, 5, 20);
        host.overworld.m_7731_(stone, Blocks.f_50069_.m_49966_(), 2);
        // A Citadel cache over blocks 0 to 40 on x and z, which includes the stone's chunk.
        ChunkCache cache = new ChunkCache(host.overworld, new BlockPos(0, 0, 0), new BlockPos(40, 0, 40));
        assertTrue(cache.m_8055_(stone).m_60713_(Blocks.f_50069_));
        CitadelPathChunks.release(host.overworld); // not Citadel's cache: untouched
        CitadelPathChunks.release(cache);
        assertFalse(cache.m_7232_(1, 1), "the chunk array is empty after the path job returns");
        // After release the read no longer finds the stone, since the cache has no chunk to read
        // from.
        assertTrue(cache.m_8055_(stone).m_60795_());
    }

    /**
     * A minimal part of a zombie, placed at (x, 64, 0), that keeps no data.
     */
    static final class Part extends PartEntity<Zombie> {
        Part(Zombie parent, double x) {
            super(parent);
            m_6034_(x, 64, 0);
        }

        @Override protected void m_8097_() { }
        @Override protected void m_7378_(CompoundTag tag) { }
        @Override protected void m_7380_(CompoundTag tag) { }
    }

    @Test
    void partQueriesMeetOnlyThePartsNearTheirColumns() {
        Zombie parent = new Zombie(EntityType.f_20501_, host.overworld);
        List<PartEntity<?>> all = new ArrayList<>();
        // Twenty-five parts from x 2.0 to 4.4, all within the box below.
        for (int i = 0; i < 25; i++) {
            all.add(new Part(parent, 2 + i * 0.1));
        }
        // One part 600 blocks away, which the grid must leave out.
        Part far = new Part(parent, 600);
        all.add(far);
        PartEntityGrid grid = new PartEntityGrid();
        // Builds the index for this tick; near answers from it until the next nextTick.
        grid.nextTick();
        AABB box = new AABB(0, 60, 0, 4, 68, 4);
        Collection<PartEntity<?>> near = grid.near(all, box);
        assertEquals(25, near.size());
        assertFalse(near.contains(far));
        // A box this wide covers enough columns that the grid hands back the full list itself, not
        // a filtered copy.
        assertSame(all, grid.near(all, new AABB(-100, 0, -100, 100, 100, 100)), "81 columns: the full set");
        List<PartEntity<?>> few = all.subList(0, 20);
        // With only 20 parts the grid builds no index and returns the list it was given.
        assertSame(few, grid.near(few, box), "too few parts to index");
        // A removed part leaves the index when the next tick rebuilds it.
        all.get(0).m_146870_();
        // The removed part is still indexed until the index is rebuilt.
        assertEquals(25, grid.near(all, box).size(), "same tick, same index");
        grid.nextTick();
        assertEquals(24, grid.near(all, box).size());
    }

    @Test
    void theTickingChunkWalkIsTheGamesOwnWhenTheRefreshIsOne() {
        ChunkMap map = host.overworld.m_7726_().f_8325_;
        // One holder for chunk (0,0), the list the supplier gives back.
        List<ChunkHolder> all = List.of(new ChunkHolder(new ChunkPos(0, 0), host.overworld.m_6325_(0, 0)));
        TestServer.set("performance.chunkListRefreshTicks", 1);
        try {
            // With a refresh of 1 the cache returns the supplier's own list instance, unchanged.
            assertSame(all, new TickingChunkCache().holders(map, host.overworld.m_46467_(), () -> all));
        } finally {
            TestServer.set("performance.chunkListRefreshTicks", 4);
        }
    }

    @Test
    void structureStartsAndSurfacesAreHandedToTheBackgroundWorkers() {
        // A queue that runs each task inline on the caller.
        Executor queue = Runnable::run;
        assertSame(Util.m_183991_(), ParallelWorldgen.executor(ChunkStatus.f_62315_, queue));
        assertSame(Util.m_183991_(), ParallelWorldgen.executor(ChunkStatus.f_62319_, queue));
        // Every status other than those two stays on the queue it was given.
        assertSame(queue, ParallelWorldgen.executor(ChunkStatus.f_62318_, queue), "other steps keep the chunk map's queue");
        TestServer.set("performance.parallelWorldgen", false);
        try {
            // With the option off even those two statuses keep the given queue.
            assertSame(queue, ParallelWorldgen.executor(ChunkStatus.f_62315_, queue));
        } finally {
            TestServer.set("performance.parallelWorldgen", true);
        }
    }

    @Test
    void lakeChecksReadStructuresThroughTheRegionThatHoldsTheChunk() {
        StructureManager server = host.overworld.m_215010_();
        // A region centred on chunk (0,0) with radius 1 holds chunks -1 to 1 on both axes.
        WorldGenRegion region = new WorldGenRegion(host.overworld, new ChunkPos(0, 0), 1);
        // Chunk (1,-1) is inside the region, so the manager returned reads through the region.
        assertSame(region, RegionStructures.forChunk(region, server, new ChunkPos(1, -1)).level());
        // Chunk (5,0) lies outside the region, and a plain level is no region, so both get the
        // server's manager back.
        assertSame(server, RegionStructures.forChunk(region, server, new ChunkPos(5, 0)));
        assertSame(server, RegionStructures.forChunk((WorldGenLevel) host.overworld, server, new ChunkPos(0, 0)));
    }

    /**
     * A height accessor from 0 up 256 blocks, enough to hold a surface at 70.
     */
    private static final LevelHeightAccessor WORLD = new LevelHeightAccessor() {
        @Override public int m_141928_() { return 256; }
        @Override public int m_141937_() { return 0; }
    };

    @Test
    void formationsHeightsComeFromOneCachedColumn() {
        // The field is built so the surface read at column (9, 9) comes out at 70.
        NoiseGeneratorSettings settings = Worldgen.settings(new Worldgen.Field(c -> 70 - c.m_207114_()), 0,
                Blocks.f_50069_.m_49966_());
        NoiseBasedChunkGenerator generator = Worldgen.generator(null, settings);
        RandomState random = Worldgen.random(settings);
        // Counts calls to the fallback suppliers; it must stay 0 while the cache serves.
        int[] asked = new int[1];
        assertEquals(70, StructureColumns.height(generator, 9, 9, Heightmap.Types.WORLD_SURFACE_WG, WORLD, random,
                () -> ++asked[0]));
        // The column for the same position comes from what the height read filled, so its supplier
        // is not called.
        NoiseColumn column = StructureColumns.column(generator, 9, 9, WORLD, random, () -> {
            asked[0]++;
            return null;
        });
        assertEquals(0, asked[0], "served from the column the height read filled");
        assertSame(column, StructureColumns.column(generator, 9, 9, WORLD, random, () -> null));
        // Other heightmaps, and generators with their own height methods, keep the original.
        assertEquals(-7, StructureColumns.height(generator, 9, 9, Heightmap.Types.OCEAN_FLOOR_WG, WORLD, random, () -> -7));
        // This subclass overrides the column method, even though it only delegates, so the helper
        // leaves it to the fallback.
        ChunkGenerator own = new NoiseBasedChunkGenerator(null, Holder.m_205709_(settings)) {
            @Override
            public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor at, RandomState state) {
                return super.m_214184_(x, z, at, state);
            }
        };
        assertEquals(-7, StructureColumns.height(own, 9, 9, Heightmap.Types.WORLD_SURFACE_WG, WORLD, random, () -> -7));
    }

    @Test
    void structureStartsAreRememberedPerChunk() {
        Structure structure = new Structure(null) {
            @Override protected Optional<GenerationStub> m_214086_(GenerationContext context) { return Optional.empty(); }
            @Override public StructureType<?> m_213658_() { return null; }
        };
        StructurePiece piece = new StructurePiece(null, 0, new BoundingBox(0, 0, 0, 4, 4, 4)) {
            @Override protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) { }
            @Override public void m_213694_(WorldGenLevel at, StructureManager structures, ChunkGenerator generator,
                    RandomSource random, BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) { }
        };
        // Chunk (50,50) gets a start with one piece; chunk (51,50) gets one with no pieces, which
        // is not a valid start.
        StructureStart start = new StructureStart(structure, new ChunkPos(50, 50), 0, new PiecesContainer(List.of(piece)));
        StructureStart empty = new StructureStart(structure, new ChunkPos(51, 50), 0, new PiecesContainer(List.of()));
        host.overworld.m_6325_(50, 50).m_213792_(structure, start);
        host.overworld.m_6325_(51, 50).m_213792_(structure, empty);
        // Chunk (52,50) is referenced but holds no start at all.
        LongOpenHashSet references = new LongOpenHashSet(new long[] {
                ChunkPos.m_45589_(50, 50), ChunkPos.m_45589_(51, 50), ChunkPos.m_45589_(52, 50)});
        Cache<Long, Map<Structure, StructureStart>> cache = StructureStartCache.create();
        List<StructureStart> found = new ArrayList<>();
        StructureStartCache.fill(host.overworld, cache, structure, references, found::add);
        assertEquals(List.of(start), found, "the invalid start and the empty chunk give nothing");
        // The remembered copy answers even once the chunk no longer holds it.
        host.overworld.m_6325_(50, 50).m_6633_().clear();
        found.clear();
        StructureStartCache.fill(host.overworld, cache, structure, references, found::add);
        assertEquals(List.of(start), found);
    }

    @Test
    void surfaceBiomesReadEachCellOnceAndAnswerAsThePlainManager() {
        Holder<Biome> a = Worldgen.biome("perf_test_a");
        Holder<Biome> b = Worldgen.biome("perf_test_b");
        int[] reads = new int[1];
        // Counts reads; cells with x below 10 give a, the rest b.
        BiomeManager.NoiseBiomeSource source = (x, y, z) -> {
            reads[0]++;
            return x < 10 ? a : b;
        };
        // Seed 7 matches the plain manager below, so both pick the same cell for a block.
        BiomeManager remembering = SurfaceBiomes.remembering(source, 7L);
        BiomeManager plain = new BiomeManager(source, 7L);
        // Block x 30 is cell 7, below 10, so a.
        assertSame(a, remembering.m_204214_(new BlockPos(30, 40, 30)));
        int once = reads[0];
        assertSame(a, remembering.m_204214_(new BlockPos(31, 41, 30)));
        assertEquals(once, reads[0], "the same cells are not read again");
        // Blocks 36 to 43 straddle cells 9 and 10, the edge between a and b, where the seeded
        // jitter decides which biome a block gets.
        for (int x = 36; x < 44; x++) {
            BlockPos pos = new BlockPos(x, 40, 30);
            assertSame(plain.m_204214_(pos), remembering.m_204214_(pos), "at x " + x);
        }

        // Rule pruning learns the chunk's biomes at begin; decide settles a biome test for the chunk.
        var chunk = host.overworld.m_6325_(60, 60);
        ResourceKey<Biome> keyA = a.m_203543_().orElseThrow();
        // The plain manager always gives a, so begin records a as the chunk's only biome.
        SurfaceRulePruning.begin(new BiomeManager((x, y, z) -> a, 0L), chunk);
        assertTrue(SurfaceRulePruning.decide(chunk, key -> key == keyA).m_183475_());
        SurfaceRules.Condition never = SurfaceRulePruning.decide(chunk, key -> key != keyA);
        assertFalse(never.m_183475_());
        // A rule whose condition is never true counts as empty.
        assertTrue(SurfaceRulePruning.empty(new SurfaceRules.TestRule(never, (x, y, z) -> null)));
        // decide answers only for the chunk given to begin; any other gets null.
        assertNull(SurfaceRulePruning.decide(host.overworld.m_6325_(61, 60), key -> true), "another chunk");
        SurfaceRulePruning.end();
        assertNull(SurfaceRulePruning.decide(chunk, key -> true));
        SurfaceRulePruning.begin(remembering, chunk);
        assertNull(SurfaceRulePruning.decide(chunk, key -> true), "a subclass is not trusted");
        SurfaceRulePruning.end();
    }

    /**
     * A Prehistoric entity that reuses the zombie entity type through a double cast.
     */
    static final class Dinosaur extends Prehistoric {
        Dinosaur(ServerLevel in) {
            super(type(), in);
        }

        @Override public int getMaxHunger() { return 100; }

        @SuppressWarnings("unchecked")
        private static EntityType<? extends TamableAnimal> type() {
            return (EntityType<? extends TamableAnimal>) (EntityType<?>) EntityType.f_20501_;
        }
    }

    @Test
    void stagedAiKeepsFullThinkingForTargetingAndUnstagedMobs() {
        // A staged creature with no target goes on to the cast to StagedCreatureAi.Holder
        // (StagedCreatureAi:83), which only the mixin gives an entity.
        Dinosaur dinosaur = new Dinosaur(host.overworld);
        Zombie zombie = new Zombie(EntityType.f_20501_, host.overworld);
        assertTrue(StagedCreatureAi.isStaged(dinosaur));
        assertFalse(StagedCreatureAi.isStaged(zombie));
        // With a target set the staged creature keeps full thinking and skips neither pushing nor
        // pathing, before any cast to the holder.
        dinosaur.m_6710_(host.player);
        assertEquals(1, StagedCreatureAi.thinkInterval(dinosaur));
        assertFalse(StagedCreatureAi.skipPush(dinosaur));
        assertFalse(StagedCreatureAi.skipPath(dinosaur));
        // The zombie is far off, yet keeps an interval of 1 because it is not a staged kind.
        zombie.m_6034_(5000, 64, 5000);
        assertEquals(1, StagedCreatureAi.thinkInterval(zombie), "not a staged kind");
    }

    @Test
    void stackLoadingIntoTheLayerBelowFollowsOpeningsUntilThePlayerIsNear() {
        // The overworld is stacked above the abyssal sea, which sits above the zone.
        TestServer.stack(Level.f_46428_, TestServer.ABYSSAL_SEA, PackLevels.RADMAGSTORIC_ZONE);
        // The overworld's floor row (y -64) is sealed in chunk (0,0) and open around it.
        Worldgen.fill(host.overworld, 0, -64, 0, 15, -64, 15, Blocks.f_50069_);
        host.place(host.overworld, 8.5, 64, 8.5);
        // The nine chunks around the player are loaded, as the player's view keeps them.
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) host.overworld.m_6325_(x, z);
        }
        List<ChunkLoader> passed = new ArrayList<>();
        Consumer<ChunkLoader> limited = OpeningOnlyLoading.limit(passed::add, host.player);
        // The sea loader at chunk (0,0), radius 1, is straight below the player; the one at (3,0)
        // is off the player's column.
        ChunkLoader below = new ChunkLoader(new DimensionalChunkPos(TestServer.ABYSSAL_SEA, 0, 0), 1);
        ChunkLoader aside = new ChunkLoader(new DimensionalChunkPos(TestServer.ABYSSAL_SEA, 3, 0), 1);
        limited.accept(aside);
        assertEquals(List.of(aside), passed, "off the player's column: as asked");
        passed.clear();
        limited.accept(below);
        // Eight is the nine chunks minus the sealed chunk (0,0), each given its own radius-1
        // loader.
        assertEquals(8, passed.size(), "one small loader per open chunk of the nine");
        assertTrue(passed.stream().noneMatch(l -> l.center.x == 0 && l.center.z == 0));
        assertTrue(passed.stream().allMatch(l -> l.radius == 1 && l.center.dimension == TestServer.ABYSSAL_SEA));

        // Within portalNearBlocks (24) of the floor the layer below loads whole.
        host.place(host.overworld, 8.5, -50, 8.5);
        passed.clear();
        OpeningOnlyLoading.limit(passed::add, host.player).accept(below);
        assertEquals(List.of(below), passed);
        host.place(host.overworld, 0.5, 64, 0.5);
    }
}
