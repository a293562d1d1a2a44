/*
 * Declares and reads the mod's performance settings through a Forge config spec. define() must be
 * handed a builder before any setting exists. It passes the builder to ten helpers in a fixed
 * order, and each helper chains comment() to a define call and stores the returned handle in one
 * of the private static fields. The public accessors never read those fields directly; each hands
 * its field and a literal fallback to CommonConfig.get. A few accessors combine settings:
 * parallelRegions() also requires parallelEntities(), parallelRegionDistance() is raised while
 * village mobs tick in regions, and remoteChunkBuilderThreads() is capped in low-memory mode.
 */
package com.lorrato.abyssalascentcore.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 The mod's performance settings: multi-threading (level, region and entity ticking, parallel
 worldgen and spawning, the spawn throttle), entity AI throttling, the dimension stack and the
 low-memory options. define() builds them; the accessors below read them.
 */
public final class PerformanceConfig {

    /**
     * No instances: every setting is a static field and every accessor is static.
     */
    private PerformanceConfig() {}

    /**
     * Package-private, so only code in this package can register these settings. It has to run
     * once on the builder, and every field below stays null until it does. The helper calls fix
     * the order in which entries are registered, so moving a call moves that whole group of keys.
     * None of the helpers calls push or pop, so every key goes into the section, if any, that the
     * caller has open.
     */
    static void define(final ForgeConfigSpec.Builder b) {
        defineAiAndEntities(b);
        defineDimensionStack(b);
        defineWorldgenAndSpawning(b);
        defineParallelEntities(b);
        defineParallelSpawning(b);
        defineChunkListRefresh(b);
        defineParallelRegions(b);
        defineRegionOptions(b);
        defineParallelLevels(b);
        defineChunkTickTiming(b);
    }

    /**
     * Registers the mob-thinking, staged AI and Radmagstoric Zone settings, plus a few unrelated
     * entity settings. Each b.comment(...) attaches its strings to the next define only, so a
     * comment must stay chained directly to its own define. The quoted key, not the field name, is
     * what the config file shows.
     */
    private static void defineAiAndEntities(final ForgeConfigSpec.Builder b) {


        // Boolean settings use define(key, default) and come back as a BooleanValue; the default
        // written here is what a fresh config file gets.
        partEntityGrid = b.comment(
                        "Entity queries look only at the multipart pieces (dragon, dinosaur and boss parts) near the queried box instead of every piece in the level",
                        "(Forge loops over all of them for every query; with thousands of pieces that was about a quarter of a busy level's tick). Same results unless a piece moves more than 8 blocks in one tick.")
                .define("partEntityGrid", true);

        aiThrottle = b.comment(
                        "Mobs far from players decide less often (they still move every tick).",
                        "Never slowed: vanilla mobs (minecraft: entity types, so player-built farms behave as in vanilla), mobs with a target, ridden, leashed or tamed mobs, villagers.")
                .define("aiThrottleEnabled", true);
        // defineInRange(key, default, min, max) with double literals produces a DoubleValue. The
        // help text sets the slower bands as multiples of this value. With the default 32, mobs
        // decide every tick within 32 blocks, every 2nd tick from 32 to 48, every 4th from 48 to
        // 64 and every 8th beyond 64. Raising it to 64 moves those edges to 96 and 128.
        aiThrottleStart = b.comment(
                        "Blocks from a player within which mobs think every tick; every 2nd to 1.5x this, 4th to 2x, 8th beyond.")
                .defineInRange("aiThrottleStartDistance", 32.0, 16.0, 256.0);
        // A multiplier on aiThrottleStartDistance for one player, not a distance. With the
        // defaults, 32 × 2 = 64, so by the help text's bands every-tick thinking reaches 64 blocks
        // and the slowest band starts at 128. The minimum of 1 means it can never shrink the
        // distance.
        aiThrottleConduitScale = b.comment(
                        "In the abyssal sea, within the reach of an abyssmarine conduit or a carried Lexpandion (where its darkness lifts and the player sees much further),",
                        "aiThrottleStartDistance is multiplied by this for that player, so the mobs they can now see are not seen deciding slowly. 1 = no change.")
                .defineInRange("aiThrottleConduitScale", 2.0, 1.0, 8.0);

        // Int literals here make an IntValue. The range admits 0, which the help text reserves for
        // leaving the normal distance alone, so 0 is a "no override" value rather than a distance
        // of zero chunks.
        deepSeaDistance = b.comment(
                        "Render and simulation distance (chunks) in Oceanworld's deep sea and through its portals; 0 = normal.")
                .defineInRange("deepSeaRenderDistance", 4, 0, 32);

        // The minimum of 1 keeps the multiplier from stopping or speeding up eruptions; the
        // default 4 makes a geyser wait four times its own interval.
        geyserCycle = b.comment(
                        "Potent magma geysers wait this many times longer between eruptions (1 = the mod's own rate).")
                .defineInRange("geyserCycleMultiplier", 4, 1, 64);

        stagedAi = b.comment(
                        "Prehistoric creatures (Fossils, Alex's Caves dinosaurs) run lighter AI further from players: full within",
                        "stagedAiNear, simplified to stagedAiFar, more simplified beyond. Tamed, leashed, ridden, targeting or hurt ones always run full.")
                .define("stagedAiEnabled", true);
        // The help text lays out three bands around these two values: full AI up to stagedAiNear,
        // slightly simplified up to stagedAiFar, and moderately simplified beyond. With 20 and 50,
        // a creature 35 blocks from the nearest player is in the middle band. In the Radmagstoric
        // Zone both are first multiplied by zoneThrottleScale, so with 0.7 the edges become 14 and
        // 35 blocks and that same creature falls in the outer band.
        stagedAiNear = b.comment("Blocks: full AI within.")
                .defineInRange("stagedAiNear", 20.0, 4.0, 256.0);
        stagedAiFar = b.comment("Blocks: slightly simplified within, moderately beyond.")
                .defineInRange("stagedAiFar", 50.0, 8.0, 512.0);
        // The range 0.1 to 1.0 means the scale can only pull the distances in, never push them
        // out. With the defaults, aiThrottleStartDistance 32 becomes 22.4, stagedAiNear 20 becomes
        // 14 and stagedAiFar 50 becomes 35 inside the zone; at 1 the zone behaves like everywhere
        // else.
        zoneThrottleScale = b.comment(
                        "The Radmagstoric Zone holds far more creatures than any other dimension, so its creatures are throttled harder: every distance above",
                        "(aiThrottleStartDistance, stagedAiNear, stagedAiFar) is multiplied by this there, and the slowed stages decide, push and follow their path less often",
                        "(StagedCreatureAi). 1 = the same as everywhere else.")
                .defineInRange("zoneThrottleScale", 0.7, 0.1, 1.0);
        // zoneLayerDespawnSeconds, zoneLayerGenerationSpawns and zoneWaterDensityCap describe
        // themselves as working under this switch. Their accessors return their own values without
        // consulting it, and nothing in this class combines them with it.
        zoneLayers = b.comment(
                        "The Radmagstoric Zone's three cave layers are stacked, so only the layers with a player in them are alive: natural spawning there is tried only in those layers",
                        "(aimed at their floors, so it also succeeds more often), modded and pack creatures in a layer with no player think as if far away, and leave over time",
                        "(zoneLayerDespawnSeconds). Vanilla mobs are never touched.")
                .define("zoneLayersEnabled", true);
        // An average time in seconds: at 20 ticks a second, the default 20 is about 400 ticks. 0
        // is a distinct case that turns leaving off entirely rather than meaning immediate
        // removal. The upper bound is ten minutes.
        zoneLayerDespawnSeconds = b.comment(
                        "On average, how many seconds before a modded or pack creature in a Radmagstoric layer with no player (and no player within 16 blocks) leaves, making room for the mob cap",
                        "of the layer the players are in. Named, tamed, leashed, targeting or otherwise persistent creatures stay. 0 = they never leave.")
                .defineInRange("zoneLayerDespawnSeconds", 20, 0, 600);
        zoneLayerGenerationSpawns = b.comment(
                        "With zoneLayersEnabled: the creatures that chunk generation places (it places them in every layer of the column at once, so a player who teleports to",
                        "a chunk that is not loaded yet sees creatures in the layers above and below) are placed only in the layers a player is in, or can see through an opening.",
                        "Modded and pack creatures only. Off = chunk generation places them everywhere, as before.")
                .define("zoneLayerGenerationSpawns", true);
        // A count of same-kind creatures within 24 blocks. With the default 6, a creature is not
        // spawned naturally while six of its kind are already near the spot. 0 switches the cap
        // off instead of blocking every spawn.
        zoneWaterDensityCap = b.comment(
                        "With zoneLayersEnabled: a modded or pack water creature (the trilocaris, the ichthyosaurus, ...) is not spawned naturally in the Radmagstoric Zone when this many",
                        "of its kind are already within 24 blocks (the lakes were filling with them). 0 = no limit.")
                .defineInRange("zoneWaterDensityCap", 6, 0, 100);

    }

    /**
     * Registers the dimension stack settings: chunk-building threads, shader preparation, portal
     * rendering mode, the hullbreaker radar, seam culling, low-memory mode and the portal filter.
     */
    private static void defineDimensionStack(final ForgeConfigSpec.Builder b) {

        // The 1 to 64 range only limits what the file may hold. remoteChunkBuilderThreads() lowers
        // the result to at most 2 while lowMemoryMode is on, so the stored value is not always the
        // one used.
        remoteChunkBuilderThreads = b.comment(
                        "Embeddium chunk-building threads for a dimension seen only through a stack portal.",
                        "Each thread holds native memory; the full count for every dimension ran Windows out of memory.")
                .defineInRange("remoteChunkBuilderThreads", 6, 1, 64);
        prepareShadersAhead = b.comment(
                        "With a shader pack, prepare the neighbouring dimensions' shaders on a worker thread (shorter pause on crossing).",
                        "Turn off if shaders look wrong after crossing.")
                .define("prepareShadersAhead", true);
        prewarmPipelines = b.comment(
                        "With a shader pack, build the neighbouring dimensions' shader pipelines ahead, one at a time while no portal is drawn,",
                        "instead of in the middle of the frame they are first seen (shorter pause on crossing). Turn off if shaders look wrong after crossing.")
                .define("prewarmPipelines", true);
        compatPortalsWithShaders = b.comment(
                        "With a shader pack, Immersive Portals is put in its compatibility rendering mode before the first portal is drawn (ShaderPortalMode).",
                        "Turn off to leave Immersive Portals' own choice (it tries its normal way and switches itself, saying so in chat); for finding rendering problems.")
                .define("compatPortalsWithShaders", true);
        hullbreakerRadarForAll = b.comment(
                        "In the abyssal sea, tell every player where the hullbreakers within 256 blocks are (every half second), so their game can draw a hullbreaker's glow",
                        "where the world is not loaded for them (client setting hullbreaker_glow.far_glow). A small packet; off sends it only to players using /aa debug darkwatereffect false.")
                .define("hullbreakerRadarForAll", true);
        // Ticks between reports, from 1 to 20. At 20 ticks a second, the default 4 gives five
        // reports a second and the upper bound gives one a second.
        hullbreakerRadarTicks = b.comment(
                        "Ticks between two reports of where the hullbreakers are (hullbreakerRadarForAll); fewer is smoother for the far glow, a little more traffic.")
                .defineInRange("hullbreakerRadarTicks", 4, 1, 20);
        stackSeamCulling = b.comment(
                        "Where two dimensions of the stack meet, a block face against a solid block of the other dimension is not drawn (nothing can see it).",
                        "Fewer faces next to every portal. Turn off if a gap or a see-through floor shows at a portal.")
                .define("stackSeamCulling", true);
        // Read by two accessors: lowMemoryMode() itself, and remoteChunkBuilderThreads(), which
        // caps its thread count at 2 when this is on. By its help text, lowMemoryPortalRadius only
        // matters while this is on.
        lowMemory = b.comment(
                        "Low-memory computers: neighbouring dimensions load only lowMemoryPortalRadius chunks round the crossing,",
                        "and get at most 2 chunk-building threads.")
                .define("lowMemoryMode", false);
        lowMemoryPortalRadius = b.comment(
                        "Chunks loaded round the crossing in low-memory mode.")
                .defineInRange("lowMemoryPortalRadius", 4, 2, 16);
        stackPortalsOnly = b.comment(
                        "The dimension stack's own portals are the only Immersive Portals portals: any other portal (made by a command, a datapack, a wand or another mod) is not let into",
                        "the world, so vanilla portals work as vanilla and the server skips their collision, tracking and chunk loading. Turn off if a mod's own portals must stay.")
                .define("stackPortalsOnly", true);
    }

    /**
     * Registers chunk generation in parallel, the worker thread priority, the spawn throttle and
     * the xaeroSaveIntervalSeconds setting.
     */
    private static void defineWorldgenAndSpawning(final ForgeConfigSpec.Builder b) {

        parallelWorldgen = b.comment(
                        "New chunks' structure starts and surfaces are built on all worker threads at once, not one chunk at a time",
                        "(vanilla runs every generation step of a dimension one chunk at a time). Turn off if new chunks crash or come out wrong.")
                .define("parallelWorldgen", true);
        // Java thread priorities run from 1 to 10, with 5 as normal, so every allowed non-zero
        // value here sits below normal. 0 is not a Java priority at all; the help text gives it
        // the meaning "leave at normal".
        workerPriority = b.comment(
                        "Thread priority (1-4) of the background worker threads that generate chunks, so the server tick runs first",
                        "when the processor is busy (normal is 5; 3 = below normal, 1-2 = lowest). 0 leaves them at normal.",
                        "Read when a thread is created, which can be before this file loads (then 3 is used); restart after changing it.")
                .defineInRange("workerThreadPriority", 3, 0, 4);
        // Double bounds make this a DoubleValue. It works together with spawnThrottleInterval:
        // with 80 and 3, a chunk whose nearest player is within 80 blocks tries spawning every
        // tick, and one farther out tries on one tick in three. 0 is the off switch, not a
        // zero-width band.
        spawnThrottleDistance = b.comment(
                        "Natural spawning is tried in a chunk on every tick within this many blocks of a player (vanilla's rate; mob farms stand here),",
                        "and on only some ticks beyond it (spawnThrottleInterval). 0 turns the throttle off.")
                .defineInRange("spawnThrottleDistance", 80.0, 0.0, 512.0);
        // The minimum is 1, which by the help text means every tick, so the throttle can never
        // skip every tick. At 20, a far chunk tries once a second.
        spawnThrottleInterval = b.comment(
                        "Beyond spawnThrottleDistance, natural spawning is tried in a chunk on one tick in this many (1 = every tick).")
                .defineInRange("spawnThrottleInterval", 3, 1, 20);
        // Counted per dimension, in seconds. With 30, several regions built within half a minute
        // share one save, and those regions see the world as it was at that save. 0 goes back to a
        // save before each region.
        xaeroSaveInterval = b.comment(
                        "Xaero's World Map has the server save a dimension's chunks before it builds each region; at most once in this many seconds per",
                        "dimension (0 = before every region, as Xaero's does). Regions are built from what the last save wrote.")
                .defineInRange("xaeroSaveIntervalSeconds", 30, 0, 600);
    }

    /**
     * Registers worker-thread ticking of idle far mobs: the thread count and batch size, the
     * distance rules for modded and vanilla mobs, and the interest-range rule that can replace the
     * flat distance for modded mobs.
     */
    private static void defineParallelEntities(final ForgeConfigSpec.Builder b) {

        parallelEntities = b.comment(
                        "EXPERIMENTAL. Idle modded mobs far from every player tick on worker threads (vanilla minecraft: entities never do, so farms are unchanged).",
                        "Only mob classes the thread-safety audit rated safe, with only safe goals; world changes they make are applied by the server thread afterwards.",
                        "Turn off if a modded mob misbehaves or the server crashes in an entity tick.")
                .define("parallelEntities", false);
        parallelThreads = b.comment(
                        "Worker threads for parallelEntities (the server thread also takes a share).")
                .defineInRange("parallelEntityThreads", 3, 1, 16);
        // A threshold compared against the count of eligible mobs. With 8, a tick with 7 eligible
        // mobs runs them all on the server thread, while one with 8 may hand them to the workers.
        // The upper bound of 10000 can keep the workers idle in almost any world.
        parallelMinBatch = b.comment(
                        "A tick with fewer eligible mobs than this runs them on the server thread (not worth the hand-over).")
                .defineInRange("parallelEntityMinBatch", 8, 1, 10000);
        // By the parallelInterestRange help text, modded mobs use this flat distance only while
        // that setting is off. Vanilla mobs use parallelVanillaPlayerDistance instead.
        parallelPlayerDistance = b.comment(
                        "Blocks from every player beyond which a mob may tick on a worker (nearer ones, and so fights, stay on the server thread).")
                .defineInRange("parallelEntityPlayerDistance", 48.0, 16.0, 512.0);
        parallelVanilla = b.comment(
                        "With parallelEntities: also let idle vanilla (minecraft:) mobs tick on worker threads, under the same rules (no target, rider, leash or owner; not near a player;",
                        "no goal that breeds, breaks doors or changes blocks; not bees, raiders, villagers, bosses). Their order against other mobs is then not vanilla's, so a farm that",
                        "depends on exact mob order (mobs far from you funnelling, cramming, timing) may behave differently. Turn off to keep every vanilla mob on the server thread.")
                .define("parallelVanillaEntities", true);
        parallelVanillaDistance = b.comment(
                        "Blocks from every player beyond which a vanilla mob may tick on a worker (mob farms usually stand within this of the player).")
                .defineInRange("parallelVanillaPlayerDistance", 48.0, 16.0, 512.0);
        // The help text's rule is max(follow range + parallelInterestMargin,
        // parallelInterestFloor). With the defaults 8 and 16, a mob with a 16-block follow range
        // stays on the server thread within 24 blocks of a player. A mob with a 4-block follow
        // range gets 12, which is raised to the floor of 16.
        parallelInterest = b.comment(
                        "A modded mob stays on the server thread only within its own interest range of a player (its follow range plus parallelInterestMargin,",
                        "at least parallelInterestFloor), instead of the flat parallelEntityPlayerDistance: beyond it the mob cannot pick a player as a target. Vanilla mobs keep their own distance.")
                .define("parallelInterestRange", true);
        parallelMargin = b.comment(
                        "Blocks added to a mob's follow range for parallelInterestRange (a player can move that far during the tick).")
                .defineInRange("parallelInterestMargin", 8.0, 0.0, 64.0);
        // Ranges from 8 to 128; the floor only raises short interest ranges and never lowers a
        // long one.
        parallelFloor = b.comment("The least distance from a player, in blocks, under which parallelInterestRange never goes.")
                .defineInRange("parallelInterestFloor", 16.0, 8.0, 128.0);

    }

    /**
     * parallelSpawningOverlap is registered before parallelNaturalSpawning. The help text ties the
     * overlap to natural spawning, and natural spawning to parallelEntities, but no accessor below
     * combines them.
     */
    private static void defineParallelSpawning(final ForgeConfigSpec.Builder b) {

        parallelSpawningOverlap = b.comment(
                        "EXPERIMENTAL, needs parallelNaturalSpawning. The natural spawning round starts on its own worker threads and the level carries on with its entities meanwhile, instead of waiting",
                        "for the round; the round is waited for at the end of the level's tick and the mobs it made are added then (so they first tick the next tick). Spawning reads blocks and entities that the",
                        "rest of the tick may be changing, so turn it off if the server throws while spawning or a chunk's blocks look wrong.")
                .define("parallelSpawningOverlap", false);
        parallelSpawningThreads = b.comment(
                        "Worker threads for the overlapped spawning round (parallelSpawningOverlap); they run beside the entity workers.")
                .defineInRange("parallelSpawningThreads", 3, 1, 16);
        parallelSpawning = b.comment(
                        "With parallelEntities: natural spawning of the chunks near players (about a quarter of the server tick) is shared out over the same worker threads.",
                        "The mobs it makes are added by the server thread afterwards. The mob caps then hold to within a few mobs. Turn off to keep spawning on the server thread.")
                .define("parallelNaturalSpawning", true);
    }

    /**
     * The only key in this group. With the default 4, the full walk over every chunk holder runs
     * on one tick in four. A chunk that starts ticking right after a walk can wait up to 4 ticks
     * to be included, while one that stops is dropped on the tick it stops. At 1, every tick is a
     * full walk.
     */
    private static void defineChunkListRefresh(final ForgeConfigSpec.Builder b) {

        chunkListRefresh = b.comment(
                        "Each tick the game walks every chunk holder of a level (about 25,000 with 20 players) to find the few thousand that are ticking. With a value above 1 that",
                        "full walk is done once in this many ticks and in between only the chunks it found are looked at. A chunk that starts ticking (a player arriving) is included up to",
                        "this many ticks later; one that stops is dropped at once. 1 = the game's own walk every tick.")
                .defineInRange("chunkListRefreshTicks", 4, 1, 20);
    }

    /**
     * Registers region ticking, which groups mobs and players by distance so that separate groups
     * tick on separate workers, along with its vanilla, census and gap-size settings.
     */
    private static void defineParallelRegions(final ForgeConfigSpec.Builder b) {

        parallelRegions = b.comment(
                        "EXPERIMENTAL, needs parallelEntities. Modded mobs NEAR players tick on worker threads too, grouped into regions: connected groups of mobs and players where",
                        "everything in one region is farther than parallelRegionDistance from everything in another, so regions cannot interact and each ticks on one thread, its mobs in the",
                        "vanilla order. Regions that come close merge. Spread-out players give many regions; a crowd in one place gives one region and no gain. Mobs with riders, leashes or owners,",
                        "teleporters, bosses and mobs near an Immersive Portals portal stay on the server thread. Turn off if mobs near players misbehave or entity ticks throw.")
                .define("parallelRegions", false);

        parallelRegionVanilla = b.comment(
                        "With parallelRegions: vanilla (minecraft:) mobs near players tick in regions too. Their order against other mobs is then not vanilla's, so mob farms may",
                        "behave differently. Off keeps every vanilla mob on the server thread (or the far-idle rule of parallelVanillaEntities).")
                .define("parallelRegionVanilla", false);
        parallelRegionCensus = b.comment(
                        "Measurement only, nothing runs in parallel: every level pass groups the mobs that could tick in regions and counts the regions (shown by /aa debug parallel),",
                        "to see whether independent regions exist with the players spread out. Costs a fraction of a millisecond per tick. Also shown while parallelRegions is on.")
                .define("parallelRegionCensus", false);
        // Int literals make this an IntValue. The 32 to 256 range bounds only the stored value:
        // parallelRegionDistance() may raise it to VILLAGE_REGION_DISTANCE, so with
        // parallelVillageRaidMobs on, anything below 112 is used as 112.
        parallelRegionDistance = b.comment(
                        "Blocks: the gap between two regions. Mobs and players closer than this to each other are in the same region (so ranged attacks and long follow ranges stay inside one).")
                .defineInRange("parallelRegionDistance", 64, 32, 256);
    }

    /**
     * Registers the options that widen or split region ticking: slicing, villagers and raiders,
     * items and endermen, the single-thread debug run and the exclusion list.
     */
    private static void defineRegionOptions(final ForgeConfigSpec.Builder b) {

        // With the default 64-block gap, slicing cuts a region into 64-block columns, and by the
        // help text the four passes keep columns that tick together at least 64 blocks apart. A
        // larger gap makes the columns wider as well.
        parallelRegionSlicing = b.comment(
                        "With parallelRegions: a region much bigger than its share of the mobs (players spread over one connected world make one giant region, which one thread ticked alone while the",
                        "others idled) is cut into columns of parallelRegionDistance blocks and ticked in four passes, the columns of one pass being at least that far apart so they still cannot reach each other.",
                        "A mob then ticks in its column's turn, not in the vanilla order of the whole region (its own column keeps the vanilla order). Off keeps one region on one thread.")
                .define("parallelRegionSlicing", true);
        // The 112-block floor in the help text is applied by parallelRegionDistance(), not by this
        // define. Turning this on therefore changes the effective gap without touching the stored
        // parallelRegionDistance.
        parallelVillageRaid = b.comment(
                        "With parallelRegions (and parallelRegionVanilla for the vanilla ones): villagers and the raid group (pillagers, vindicators, evokers, ravagers, witches, illusioners) tick in regions",
                        "too, and so do zombies at night near villages, which the audit keeps on the server thread otherwise. What they write to the world's shared village and raid data is left for the server thread",
                        "(a raid's join, leave and leader changes, run after the regions finish) and the village distance tracker is only read; a villager trading with a player stays on the server thread.",
                        "Regions are at least 112 blocks apart while it is on (two villagers that far apart cannot claim the same bed, job site or bell). Order against other mobs is not vanilla's. See VillageRaid.")
                .define("parallelVillageRaidMobs", false);
        parallelRegionItems = b.comment(
                        "With parallelRegions: dropped items (item entities) and endermen tick in regions too, which the server thread otherwise ticks alone (items are the biggest single",
                        "piece of it with many players: each checks for other items to merge with and for things to collide with). Items merge, fall and expire exactly as before; only their order against other",
                        "entities is not vanilla's, and items near a portal stay on the server thread. An enderman teleports within 64 blocks of itself, inside the default region gap, so it cannot reach another region.",
                        "Off keeps both on the server thread.")
                .define("parallelRegionItems", false);
        parallelRegionSingle = b.comment(
                        "Debugging: with parallelRegions, run the regions one after the other on a single worker thread. If a problem stays, it is a logic change, not a race.")
                .define("parallelRegionDebugSingle", false);
        // defineList with an empty default. The validator accepts only String entries, so a number
        // or a table in the list fails validation. Entries are not checked against known entity
        // types here, so a misspelt id is stored as written.
        parallelRegionExclude = b.comment(
                        "Entity type ids that never tick in regions (stay on the server thread), for example modded mobs that blink or act from far away.")
                .defineList("parallelRegionExclude", List.of(), entry -> entry instanceof String);
    }

    /**
     * Registers level-parallel ticking: the on switch, the thread count, the busy-level and
     * time-share thresholds that decide whether a tick runs concurrently, the debug run, the
     * serialised events and the watchdog.
     */
    private static void defineParallelLevels(final ForgeConfigSpec.Builder b) {

        parallelLevels = b.comment(
                        "Dimensions (levels) tick at the same time, each on its own thread, instead of one after the other (LevelParallel). The server tick then costs about",
                        "the biggest level plus the rest of the server loop instead of the sum of all levels. Used on ticks where at least parallelLevelMinBusy levels have players; otherwise",
                        "the levels tick one after the other as before (and parallelEntities, if on, works inside the busy level).",
                        "What it changes: only which thread a whole level ticks on. Inside a level everything is exactly vanilla's order; what a level does to ANOTHER level (portals,",
                        "teleports, entities or blocks put into another dimension) is carried out right after all levels are done, in the order it was asked.",
                        "Mods with global state may race when two dimensions run their events at once: errors in the log naming a dimension thread are the sign. Turn this off to go back to one thread.")
                .define("parallelLevels", true);
        // 0 is the automatic setting, not zero threads. By the help text's rule, a server with 4
        // levels gets 3 threads and one with 10 levels gets 6.
        parallelLevelThreads = b.comment(
                        "Threads for parallelLevels besides the server thread (which ticks the biggest level itself). 0 = automatic: levels - 1, at most 6.")
                .defineInRange("parallelLevelThreads", 0, 0, 16);
        parallelLevelMinBusy = b.comment(
                        "Levels that must have players in them for a tick to run the levels concurrently. With fewer the levels tick one after the other.")
                .defineInRange("parallelLevelMinBusy", 2, 1, 16);
        // A ratio of recent tick times, from 0 to 10. With 0.4 and a biggest level averaging 20
        // ms, the other levels together need at least 8 ms for the pass to run concurrently. At 6
        // ms, the levels tick one after another, each with its own workers. 0 drops this test.
        parallelLevelMinShare = b.comment(
                        "With parallelLevels: the levels besides the biggest must take at least this share of the biggest level's tick time (their recent average) for the levels to tick",
                        "side by side. In a concurrent pass the mobs and spawning of every level run on that level's thread alone (the worker threads of parallelEntities and parallelSpawning stand down), so when",
                        "one dimension holds nearly everything, ticking it alone with its workers is faster. 0 = always concurrent when enough levels have players.")
                .defineInRange("parallelLevelMinShare", 0.4, 0.0, 10.0);
        parallelLevelDebugSingle = b.comment(
                        "Debugging: with parallelLevels, run the levels one after the other but each on a level thread (with the cross-level queue). If a problem stays, it is logic, not a race.")
                .define("parallelLevelDebugSingle", false);
        // A list whose default is level_tick and player_tick. The validator only checks that each
        // entry is a String, so a name outside the three the help text knows passes the spec
        // unchanged. An empty list is a valid choice meaning no event is serialised.
        parallelLevelSerialEvents = b.comment(
                        "With parallelLevels: events whose mod listeners run one level at a time (under one lock) while the levels tick side by side. Mods keep global state in their",
                        "handlers; level_tick (the tick event of each level, small handlers) and player_tick (every player every tick; mods count per player in plain maps) are where most of it is. living_tick is every living entity every tick: safer, but it serialises a lot.",
                        "Known names: level_tick, player_tick, living_tick. Empty = every listener runs on its level's own thread.")
                .defineList("parallelLevelSerialEvents", List.of("level_tick", "player_tick"), entry -> entry instanceof String);
        // Seconds, from 2 to 300. At the default 10, the concurrent phase of one tick must run
        // past ten seconds before the stacks are logged.
        parallelLevelWatchdog = b.comment(
                        "Seconds: if the concurrent level phase of one tick takes longer than this, the stack of every level thread is logged once (a deadlock or a stuck level).")
                .defineInRange("parallelLevelWatchdogSeconds", 10, 2, 300);
    }

    /**
     * Registers the single debugging switch for chunk tick timing.
     */
    private static void defineChunkTickTiming(final ForgeConfigSpec.Builder b) {
        chunkTickTiming = b.comment(
                        "Debugging: every 200 ticks log how long ServerLevel.tickChunk spent in its thunder, ice/snow and random-tick sections, and which blocks' random ticks took longest",
                        "(a '[chunktiming]' line). Read every second, so it can be switched while the server runs. Costs a little per chunk tick while on; leave off normally.")
                .define("chunkTickTiming", false);
    }

    /**
     * Every handle below is assigned only inside the define helpers, so all of them stay null
     * until define() has run, and the accessors pass them to CommonConfig.get. Field names
     * sometimes differ from their config keys (aiThrottle is aiThrottleEnabled, parallelThreads is
     * parallelEntityThreads), so trace a setting by its key.
     */
    private static ForgeConfigSpec.BooleanValue aiThrottle;

    private static ForgeConfigSpec.BooleanValue partEntityGrid;

    private static ForgeConfigSpec.DoubleValue aiThrottleStart;
    private static ForgeConfigSpec.IntValue deepSeaDistance;
    private static ForgeConfigSpec.IntValue geyserCycle;
    private static ForgeConfigSpec.BooleanValue stagedAi;
    private static ForgeConfigSpec.DoubleValue stagedAiNear;
    private static ForgeConfigSpec.DoubleValue stagedAiFar;
    private static ForgeConfigSpec.DoubleValue zoneThrottleScale;
    /** How much farther the AI throttle starts within an abyssmarine conduit's reach (1 = no change). */
    private static ForgeConfigSpec.DoubleValue aiThrottleConduitScale;
    private static ForgeConfigSpec.BooleanValue zoneLayers;
    private static ForgeConfigSpec.BooleanValue zoneLayerGenerationSpawns;
    private static ForgeConfigSpec.IntValue zoneWaterDensityCap;
    private static ForgeConfigSpec.IntValue zoneLayerDespawnSeconds;
    private static ForgeConfigSpec.IntValue remoteChunkBuilderThreads;
    private static ForgeConfigSpec.BooleanValue prepareShadersAhead;
    private static ForgeConfigSpec.BooleanValue prewarmPipelines;
    private static ForgeConfigSpec.BooleanValue compatPortalsWithShaders;
    private static ForgeConfigSpec.BooleanValue hullbreakerRadarForAll;
    private static ForgeConfigSpec.IntValue hullbreakerRadarTicks;
    private static ForgeConfigSpec.BooleanValue stackSeamCulling;
    private static ForgeConfigSpec.BooleanValue lowMemory;
    private static ForgeConfigSpec.IntValue lowMemoryPortalRadius;
    private static ForgeConfigSpec.BooleanValue stackPortalsOnly;
    private static ForgeConfigSpec.BooleanValue parallelWorldgen;
    private static ForgeConfigSpec.IntValue workerPriority;
    private static ForgeConfigSpec.DoubleValue spawnThrottleDistance;
    private static ForgeConfigSpec.IntValue spawnThrottleInterval;
    private static ForgeConfigSpec.IntValue xaeroSaveInterval;
    private static ForgeConfigSpec.BooleanValue parallelEntities;
    private static ForgeConfigSpec.IntValue parallelThreads;
    private static ForgeConfigSpec.IntValue parallelMinBatch;
    private static ForgeConfigSpec.DoubleValue parallelPlayerDistance;
    private static ForgeConfigSpec.DoubleValue parallelVanillaDistance;
    private static ForgeConfigSpec.BooleanValue parallelVanilla;
    private static ForgeConfigSpec.BooleanValue parallelSpawning;
    private static ForgeConfigSpec.BooleanValue parallelSpawningOverlap;
    private static ForgeConfigSpec.IntValue parallelSpawningThreads;
    /** Every this many ticks the game's full chunk-holder walk is done; in between only the chunks it found are looked at. 1 = always (vanilla). */
    private static ForgeConfigSpec.IntValue chunkListRefresh;
    /** A modded mob stays on the server thread only within its own interest range instead of a fixed far limit. */
    private static ForgeConfigSpec.BooleanValue parallelInterest;
    private static ForgeConfigSpec.DoubleValue parallelMargin;
    private static ForgeConfigSpec.DoubleValue parallelFloor;
    private static ForgeConfigSpec.BooleanValue parallelRegions;
    private static ForgeConfigSpec.BooleanValue parallelRegionVanilla;
    private static ForgeConfigSpec.BooleanValue parallelRegionCensus;
    private static ForgeConfigSpec.BooleanValue parallelRegionSingle;
    private static ForgeConfigSpec.BooleanValue parallelRegionSlicing;
    /** Villagers and the raid group tick in regions too; their writes to the world's shared village and raid data are held back. */
    private static ForgeConfigSpec.BooleanValue parallelVillageRaid;
    /** Items and endermen tick in regions too. */
    private static ForgeConfigSpec.BooleanValue parallelRegionItems;
    /** Least region gap while villagers tick in regions: villagers this far apart cannot claim the same bed, job site or bell. */
    private static final int VILLAGE_REGION_DISTANCE = 112;
    /**
     * The raw stored gap; parallelRegionDistance() is the reader that applies the village floor.
     */
    private static ForgeConfigSpec.IntValue parallelRegionDistance;
    /**
     * The element type ? extends String matches what defineList returns. Callers can read entries
     * as String but cannot add to the list through this type.
     */
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> parallelRegionExclude;
    private static ForgeConfigSpec.BooleanValue parallelLevels;
    private static ForgeConfigSpec.BooleanValue parallelLevelDebugSingle;
    private static ForgeConfigSpec.ConfigValue<List<? extends String>> parallelLevelSerialEvents;
    private static ForgeConfigSpec.IntValue parallelLevelThreads;
    private static ForgeConfigSpec.IntValue parallelLevelMinBusy;
    private static ForgeConfigSpec.IntValue parallelLevelWatchdog;
        private static ForgeConfigSpec.BooleanValue chunkTickTiming;
    /** Share of the biggest level's tick time the other levels must have together for a concurrent pass; below it the levels tick one after the other. */
    private static ForgeConfigSpec.DoubleValue parallelLevelMinShare;

    /**
     * Every accessor has the same shape: it hands the field and a literal fallback to
     * CommonConfig.get and returns the result. Only parallelRegions(), parallelRegionDistance()
     * and remoteChunkBuilderThreads() do anything more.
     */
    public static boolean chunkTickTiming() {
        return CommonConfig.get(chunkTickTiming, false);
    }

    public static boolean partEntityGrid() {
        return CommonConfig.get(partEntityGrid, true);
    }

    public static boolean parallelLevels() {
        return CommonConfig.get(parallelLevels, true);
    }

    public static int parallelLevelThreads() {
        return CommonConfig.get(parallelLevelThreads, 0);
    }

    public static int parallelLevelMinBusy() {
        return CommonConfig.get(parallelLevelMinBusy, 2);
    }

    public static double parallelLevelMinShare() {
        return CommonConfig.get(parallelLevelMinShare, 0.4);
    }

    public static boolean parallelLevelDebugSingle() {
        return CommonConfig.get(parallelLevelDebugSingle, false);
    }

    /**
     * The fallback list holds the same two names as the define default.
     */
    public static List<? extends String> parallelLevelSerialEvents() {
        return CommonConfig.get(parallelLevelSerialEvents, List.of("level_tick", "player_tick"));
    }

    public static int parallelLevelWatchdogSeconds() {
        return CommonConfig.get(parallelLevelWatchdog, 10);
    }

    /**
     Blocks from a player within which natural spawning is tried in a chunk on EVERY tick (vanilla's
     own rate); beyond it only every spawnThrottleInterval-th tick. 0 = no throttle. Mob farms stand
     near players, so they keep vanilla's rate.
     */
    public static double spawnThrottleDistance() {
        // A result of 0 means no throttle, not a zero-block band, so it cannot be used as a plain
        // distance.
        return CommonConfig.get(spawnThrottleDistance, 80.0);
    }

    public static int spawnThrottleInterval() {
        return CommonConfig.get(spawnThrottleInterval, 3);
    }

    public static boolean parallelEntities() {
        return CommonConfig.get(parallelEntities, false);
    }

    public static int parallelEntityThreads() {
        return CommonConfig.get(parallelThreads, 3);
    }

    public static int parallelEntityMinBatch() {
        return CommonConfig.get(parallelMinBatch, 8);
    }

    public static boolean parallelVanillaEntities() {
        return CommonConfig.get(parallelVanilla, true);
    }

    public static boolean parallelInterestRange() {
        return CommonConfig.get(parallelInterest, true);
    }

    public static double parallelInterestMargin() {
        return CommonConfig.get(parallelMargin, 8.0);
    }

    public static double parallelInterestFloor() {
        return CommonConfig.get(parallelFloor, 16.0);
    }

    public static int chunkListRefresh() {
        return CommonConfig.get(chunkListRefresh, 4);
    }

    public static boolean parallelSpawningOverlap() {
        return CommonConfig.get(parallelSpawningOverlap, false);
    }

    public static int parallelSpawningThreads() {
        return CommonConfig.get(parallelSpawningThreads, 3);
    }

    public static boolean parallelSpawning() {
        return CommonConfig.get(parallelSpawning, true);
    }

        /** Modded mobs near players tick in regions on the entity workers; needs parallelEntities. */
    public static boolean parallelRegions() {
        // The && short-circuits, so the entity switch is consulted only when this one is on. For
        // example, parallelRegions true with parallelEntities false returns false, the same as
        // parallelRegions false, so a caller cannot tell the two cases apart from this result.
        return CommonConfig.get(parallelRegions, false) && parallelEntities();
    }

    public static boolean parallelRegionVanilla() {
        return CommonConfig.get(parallelRegionVanilla, false);
    }

    public static boolean parallelRegionCensus() {
        return CommonConfig.get(parallelRegionCensus, false);
    }

    /**
     * Worked: a stored 64 with parallelVillageRaidMobs on gives 112, a stored 200 gives 200, and
     * with it off 64 stays 64. The floor follows parallelVillageRaidMobs() alone, which does not
     * check parallelRegions.
     */
    public static int parallelRegionDistance() {
        int configured = CommonConfig.get(parallelRegionDistance, 64);
        //with villagers in regions, keep regions far enough apart that no two of them
        //can claim the same bed, job site or bell
        return parallelVillageRaidMobs() ? Math.max(configured, VILLAGE_REGION_DISTANCE) : configured;
    }

        /** Villagers and the raid group tick in regions, with their shared-data writes held back. Needs parallelRegions. */
    public static boolean parallelVillageRaidMobs() {
        // Returns the stored switch alone. Unlike parallelRegions(), it is not combined with the
        // setting it depends on, so true here does not by itself mean villagers tick in regions.
        return CommonConfig.get(parallelVillageRaid, false);
    }

        /** Items and endermen tick in regions on the entity workers. Needs parallelRegions. */
    public static boolean parallelRegionItems() {
        // Like parallelVillageRaidMobs(), this is the stored switch, not combined with
        // parallelRegions().
        return CommonConfig.get(parallelRegionItems, false);
    }

        /** Cut a region bigger than its share of the mobs into column passes. */
    public static boolean parallelRegionSlicing() {
        return CommonConfig.get(parallelRegionSlicing, true);
    }

    public static boolean parallelRegionDebugSingle() {
        return CommonConfig.get(parallelRegionSingle, false);
    }

    /**
     * May be empty; entries are whatever strings the file holds, not checked as entity ids.
     */
    public static List<? extends String> parallelRegionExclude() {
        return CommonConfig.get(parallelRegionExclude, List.of());
    }

    /**
     * A separate distance from parallelEntityPlayerDistance(), with the same 48-block default:
     * this one applies to vanilla mobs, that one to modded mobs.
     */
    public static double parallelVanillaPlayerDistance() {
        return CommonConfig.get(parallelVanillaDistance, 48.0);
    }

    public static double parallelEntityPlayerDistance() {
        return CommonConfig.get(parallelPlayerDistance, 48.0);
    }

    public static int xaeroSaveIntervalSeconds() {
        return CommonConfig.get(xaeroSaveInterval, 30);
    }

    /** Priority (1-4) of the chunk-generating worker threads; 0 = normal. */
    public static int workerThreadPriority() {
        // The range is 0 to 4; 0 means leave threads at normal priority, not priority 0. The help
        // text notes that threads created before the config loads use 3.
        return CommonConfig.get(workerPriority, 3);
    }

    public static boolean parallelWorldgen() {
        return CommonConfig.get(parallelWorldgen, false);
    }

    public static boolean aiThrottleEnabled() {
        return CommonConfig.get(aiThrottle, false);
    }

    /** Chunks; 0 = normal render distance. */
    public static int deepSeaRenderDistance() {
        return CommonConfig.get(deepSeaDistance, 4);
    }

    public static double aiThrottleStartDistance() {
        return CommonConfig.get(aiThrottleStart, 32.0);
    }

    public static double aiThrottleConduitScale() {
        return CommonConfig.get(aiThrottleConduitScale, 2.0);
    }

    public static boolean stagedAiEnabled() {
        return CommonConfig.get(stagedAi, false);
    }

    public static double stagedAiNear() {
        return CommonConfig.get(stagedAiNear, 20.0);
    }

    public static double stagedAiFar() {
        return CommonConfig.get(stagedAiFar, 50.0);
    }

    /** Multiplier on the three distance thresholds for creatures inside the Radmagstoric Zone. */
    public static double zoneThrottleScale() {
        // Always between 0.1 and 1.0 in a valid file, so multiplying a distance by it never
        // enlarges that distance.
        return CommonConfig.get(zoneThrottleScale, 0.7);
    }

    /** Natural spawning per cave layer, tracking which layers are alive. */
    public static boolean zoneLayersEnabled() {
        return CommonConfig.get(zoneLayers, false);
    }

    /** Same-kind water mobs within 24 blocks at which natural spawning in the zone stops; 0 = no limit. */
    public static int zoneWaterDensityCap() {
        return CommonConfig.get(zoneWaterDensityCap, 6);
    }

    /** Chunk generation's creature placement only in the layers with a player (modded/pack mobs only). */
    public static boolean zoneLayerGenerationSpawns() {
        return CommonConfig.get(zoneLayerGenerationSpawns, false);
    }

    /** Seconds until a modded zone creature with no player in its layer goes (per creature, on average). */
    public static int zoneLayerDespawnSeconds() {
        return CommonConfig.get(zoneLayerDespawnSeconds, 20);
    }

    /** With a shader pack, Immersive Portals' compatibility rendering mode is set before a portal renders. */
    public static boolean compatPortalsWithShaders() {
        return CommonConfig.get(compatPortalsWithShaders, true);
    }

    /** Prepare the neighbouring dimensions' shaders on a worker thread. */
    public static boolean prepareShadersAhead() {
        return CommonConfig.get(prepareShadersAhead, true);
    }

    /** Cull block faces against solid blocks of other stack members' dimensions. */
    public static boolean stackSeamCulling() {
        return CommonConfig.get(stackSeamCulling, true);
    }

    /** Ticks between two reports of the hullbreakers' positions to the players (far-glow radar). */
    public static int hullbreakerRadarTicks() {
        return CommonConfig.get(hullbreakerRadarTicks, 4);
    }

    /** Report hullbreaker positions to every player in the abyssal sea, not only those with the view off. */
    public static boolean hullbreakerRadarForAll() {
        return CommonConfig.get(hullbreakerRadarForAll, true);
    }

    /** Build the neighbouring dimensions' shader pipelines ahead, one at a time while no portal is drawn. */
    public static boolean prewarmPipelines() {
        return CommonConfig.get(prewarmPipelines, true);
    }

        /** Embeddium builder threads for a dimension seen only through a stack portal; at most 2 in low-memory mode. */
    public static int remoteChunkBuilderThreads() {
        int threads = CommonConfig.get(remoteChunkBuilderThreads, 6);
        // lowMemoryMode() is checked on each call, not cached here. Worked: a stored 6 gives 2 in
        // low-memory mode, a stored 1 stays 1, and with the mode off 6 stays 6.
        return lowMemoryMode() ? Math.min(threads, 2) : threads;
    }

    /** Neighbouring dimensions load only lowMemoryPortalRadius chunks round the crossing. */
    public static boolean lowMemoryMode() {
        return CommonConfig.get(lowMemory, false);
    }

    /** Only the dimension stack's own Immersive Portals portals are let into the world. */
    public static boolean stackPortalsOnly() {
        return CommonConfig.get(stackPortalsOnly, true);
    }

    /** Chunks loaded round the crossing in low-memory mode. */
    public static int lowMemoryPortalRadius() {
        // Only meaningful while lowMemoryMode() is true; the accessor returns the stored radius
        // either way.
        return CommonConfig.get(lowMemoryPortalRadius, 4);
    }

    /** How many times longer potent magma geysers wait between eruptions (1 = the mod's own rate). */
    public static int geyserCycleMultiplier() {
        // At least 1 in a valid file, so multiplying an eruption interval by it never shortens
        // that interval.
        return CommonConfig.get(geyserCycle, 4);
    }

}
