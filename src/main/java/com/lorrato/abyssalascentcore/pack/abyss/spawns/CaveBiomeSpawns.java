/*
 * Replaces natural spawning in the caves of the zone dimension with a loop of its own, driven by
 * zone_caves files. Two Forge event handlers share one gate, `stopped`. It refuses natural spawns
 * of any kind, and world-made spawns of vanilla kinds, wherever `caveAt` finds a cave. Every EVERY
 * ticks the level tick handler makes TRIES tries per player: pick a spot, find a cave floor, run
 * the crowding checks, then spawn a weighted group. `spawn` raises the thread-local SPAWNING flag
 * so its own finalize event passes the gate. Each try's end is tallied in OUTCOMES for
 * `takeOutcomes`.
 */
package com.lorrato.abyssalascentcore.pack.abyss.spawns;

import com.lorrato.abyssalascentcore.util.CodecFiles;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class CaveBiomeSpawns {

    // The loaded caves, one per abyssal_ascent/zone_caves file, swapped in
    // whole by the loader.
    private static volatile List<Cave> caves = List.of();
    // The rock blocks of `caves`, cached; the loader drops it, and null means
    // "not computed yet".
    private static volatile List<Block> caveRocks;

    // Loads the caves and drops the cached rocks.
    public static CodecFiles<?> loader() {
        // The callback gets the decoded files as a map and keeps only its values. Their order
        // becomes the order of `caves`, and so decides which cave wins in `caveAt` when two list
        // one biome.
        return new CodecFiles<>("abyssal_ascent/zone_caves", Cave.CODEC,
                files -> {
                    // `caves` is replaced before the rock cache is dropped. In the other order, a
                    // search running between the two steps could rebuild the cache from the old
                    // caves and keep it after the reload.
                    caves = List.copyOf(files.values());
                    caveRocks = null;
                });
    }

    // ==================================================================
    // Tallies of how each spawn try ended, so a report can tell which
    // check said no.
    // ==================================================================

    private static void note(Outcome o) {
        // `merge` starts a missing outcome at 1 and adds 1 to one already there, so an outcome
        // never seen is absent from the map rather than 0.
        OUTCOMES.merge(o, 1, Integer::sum);
    }

    // Swaps the tallies out for an empty sheet and returns the old, so every
    // reading covers only the time since the last one.
    public static Map<Outcome, Integer> takeOutcomes() {
        Map<Outcome, Integer> taken = new EnumMap<>(Outcome.class);
        // The EnumMap(Map) copy refuses an empty map that is not an EnumMap, so the tallies are
        // copied under the synchronized map's own lock.
        synchronized (OUTCOMES) {
            taken.putAll(OUTCOMES);
            OUTCOMES.clear();
        }
        return taken;
    }

    private CaveBiomeSpawns() {
    }

    // We only deny, never allow: the spawns stopped here are left to the
    // loop below.
    @SubscribeEvent
    public static void onPositionCheck(MobSpawnEvent.PositionCheck event) {
        if (stopped(event.getEntity(), event.getSpawnType(), event.getLevel()
                .m_6018_())) {
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Runs the same test as the position check. Here a stopped spawn is cancelled. `spawn` below
     * raises SPAWNING around its own finalize call so this handler lets it through.
     */
    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (stopped(event.getEntity(), event.getSpawnType(), event.getLevel()
                .m_6018_())) {
            event.setSpawnCancelled(true);
        }
    }

    // Is this a spawn we stop? Only in a cave, and only a natural one or a
    // world-made one of a vanilla kind. A player's spawn egg is left alone.
    private static boolean stopped(net.minecraft.world.entity.Mob mob,
            net.minecraft.world.entity.MobSpawnType type,
            ServerLevel level) {
        // Checked first: while `spawn` is adding a cave creature on this thread, both handlers
        // must let it pass, or the loop would cancel its own spawns.
        if (SPAWNING.get()) {
            return false;
        }

        // Beyond natural spawns, only vanilla kinds are stopped; a modded kind
        // falls through to its own mod's rules.
        boolean vanilla = VANILLA.equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_())
                .m_135827_());

        // NATURAL is a subset of WORLD_MADE, so a natural spawn is stopped for any kind and the
        // other world-made types only for vanilla kinds. For example, a vanilla mob from SPAWNER
        // in a cave is stopped and a modded one is not. A type in neither set, such as SPAWN_EGG,
        // passes.
        return (NATURAL.contains(type) || (vanilla && WORLD_MADE.contains(type)))
                && caveAt(level, mob.m_20183_()).isPresent();
    }

    // ==================================================================
    // The actual spawning
    // ==================================================================

    // Every EVERY ticks, TRIES tries per player.

    private static final int EVERY = 20, TRIES = 5;

    // How far from the player a try may go.
    private static final int NEAREST = 24, FARTHEST = 48;

    // How far the floor search looks vertically from the try.
    private static final int HEIGHT = 32;

    // This many of the cave's creatures within CROWD_RADIUS of the floor and
    // the try ends.
    private static final int CROWD = 3, CROWD_RADIUS = 32;

    // And this many within PLAYER_RADIUS of the player and the try ends.
    private static final int AROUND_PLAYER = 10, PLAYER_RADIUS = 64;


    // Spawns the world makes on its own.
    private static final Set<MobSpawnType> NATURAL = Set.of(MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION);

    // Spawns made by the world existing, stopped for vanilla kinds.
    private static final Set<MobSpawnType> WORLD_MADE = Set.of(MobSpawnType.NATURAL, MobSpawnType.CHUNK_GENERATION,
            MobSpawnType.SPAWNER, MobSpawnType.STRUCTURE, MobSpawnType.PATROL, MobSpawnType.EVENT,
            MobSpawnType.REINFORCEMENT, MobSpawnType.JOCKEY);

    // What counts as vanilla for the gate above.
    private static final String VANILLA = "minecraft";

    // Tallied by the loop below, handed out by takeOutcomes.
    private static final Map<Outcome, Integer> OUTCOMES = Collections.synchronizedMap(new EnumMap<>(Outcome.class));

    // Raised while we are the ones spawning, so the gate above stands aside.
    private static final ThreadLocal<Boolean> SPAWNING = ThreadLocal.withInitial(() -> false);

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }

        // Three gates: the zone dimension only, game time a multiple of EVERY (one tick in 20),
        // and a game rule flag that must be on.
        if (!level.m_46472_()
                .equals(PackLevels.RADMAGSTORIC_ZONE)
                || level.m_46467_() % EVERY != 0 || !level.m_46469_()
                        .m_46207_(GameRules.f_46134_)) {
            return;
        }

        // With TRIES at 5, two players mean 10 tries per run. A try that reaches spawning notes
        // one outcome per group member; any other notes exactly one.
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) {
                note(Outcome.SPECTATOR);
                continue;
            }

            for (int i = 0; i < TRIES; i++) {
                tryAround(level, player);
            }
        }
    }

    // ==================================================================
    // One try
    // ==================================================================

    // A random spot around the player, a floor there, the cave's checks,
    // then a group of one weighted pick.

    private static void tryAround(ServerLevel level, ServerPlayer player) {
        RandomSource random = level.f_46441_;

        double angle = random.m_188500_() * Math.PI * 2;
        // The distance is uniform in [NEAREST, FARTHEST): a draw of 0.5 gives 24 + 0.5 * 24 = 36
        // blocks. The start keeps the player's y, and `floorIn` then searches HEIGHT blocks up and
        // down from it.
        double distance = NEAREST + random.m_188500_() * (FARTHEST - NEAREST);
        BlockPos start = BlockPos.m_274561_(
                player.m_20185_() + Math.cos(angle) * distance,
                player.m_20186_(),
                player.m_20189_() + Math.sin(angle) * distance);

        // Unloaded spots are skipped.
        if (!level.m_46749_(start)) {
            note(Outcome.NOT_LOADED);
            return;
        }

        // A floor near that spot: one of the open blocks with open space above
        // and cave rock below, chosen at random, or nothing this try.
        BlockPos floor = floorIn(level, start, random);

        if (floor == null) {
            note(Outcome.NO_FLOOR);
            return;
        }

        // The cave is looked up at the floor, not the start, since the floor may lie up to HEIGHT
        // blocks away in another biome.
        Optional<Cave> cave = caveAt(level, floor);

        if (cave.isEmpty()) {
            note(Outcome.NOT_IN_CAVE);
            return;
        }

        // The floor must be this cave's own rock.
        if (!level.m_8055_(floor.m_7495_())
                .m_60713_(BuiltInRegistries.f_256975_.m_7745_(cave.get()
                        .rock()))) {
            // Reached when `floorIn` matched some other cave's rock: its test accepts the rock of
            // any cave, while this one accepts only the rock of the cave whose biome holds the
            // floor.
            note(Outcome.NOT_ON_ROCK);
            return;
        }

        // Enough of this cave's creatures near the floor already.
        if (count(level, cave.get(), new AABB(floor).m_82400_(CROWD_RADIUS)) >= CROWD) {
            // `new AABB(floor)` is the one-block box, grown by CROWD_RADIUS on every side: a cube
            // 65 blocks across, centred on the floor.
            note(Outcome.CROWDED);
            return;
        }

        // Enough of them around the player already.
        if (count(level, cave.get(), player.m_20191_().m_82400_(PLAYER_RADIUS)) >= AROUND_PLAYER) {
            // This box is the player's own bounding box grown by PLAYER_RADIUS on every side. Both
            // counts include only kinds this cave spawns.
            note(Outcome.ENOUGH_NEAR_PLAYER);
            return;
        }

        Creature creature = pick(cave.get(), random);

        // Between min and max of them, each on a block next to the floor.
        int many = creature.min() + random.m_188503_(Math.max(creature.max() - creature.min(), 0) + 1);

        // The count is min plus a draw in [0, max - min], so least 2 and most 4 give 2, 3 or 4.
        // When max is below min the range clamps to 0, so least 3 and most 1 always give 3.
        for (int i = 0; i < many; i++) {
            // Each offset is -1, 0 or 1 on x and z, so the spot is one of the 9 blocks of the
            // 3-by-3 square around and including the floor, at the floor's height. Several members
            // may draw the same spot.
            BlockPos spot = floor.m_7918_(random.m_188503_(3) - 1,
                    0, random.m_188503_(3) - 1);

            spawn(level, creature, spot);
        }
    }

    // The floors in the column within HEIGHT of the start, one picked at
    // random; null if there are none or the chunk is not there.

    private static BlockPos floorIn(ServerLevel level, BlockPos around,
            RandomSource random) {
        List<BlockPos> floors = new ArrayList<>();
        // `low` stays one above the bound from `level.m_141937_()`, so the read at y - 1 never
        // goes below that bound. Start y 10 with a bound of -64 gives low = max(-22, -63) = -22.
        int low = Math.max(around.m_123342_() - HEIGHT, level.m_141937_() + 1);
        int high = Math.min(around.m_123342_() + HEIGHT, level.m_151558_() - 2);

        // Chunk coordinates are block x and z shifted right by 4. The whole column is read from
        // this one chunk, and a null chunk ends the search.
        ChunkAccess chunk = level.m_6522_(around.m_123341_() >> 4,
                around.m_123343_() >> 4, ChunkStatus.f_62326_, false);

        if (chunk == null) {
            return null;
        }

        BlockPos.MutableBlockPos at = around.m_122032_();

        // `openAbove` carries the state of the block at y + 1 down the loop. It starts false, so
        // the top block scanned, `high`, is never taken as a floor.
        boolean openAbove = false;

        for (int y = high; y >= low; y--) {
            BlockState state = chunk.m_8055_(at.m_142448_(y));
            boolean open = state.m_60795_();

            // A floor is an open block at y, open at y + 1, with cave rock at y - 1. The rock test
            // runs only when both open checks pass.
            if (open && openAbove && isCaveRock(chunk.m_8055_(at.m_142448_(y - 1)))) {
                floors.add(new BlockPos(around.m_123341_(), y, around.m_123343_()));
            }

            openAbove = open;
        }

        return floors.isEmpty() ? null : floors.get(random.m_188503_(floors.size()));
    }

    // The rock blocks of all caves - rebuilt after a loader swap only, then
    // read per search. A rock id that resolves to nothing becomes air.

    private static List<Block> caveRocks() {
        // The field is read once into a local so that a reload nulling it between the check and
        // the return cannot make this return null.
        List<Block> rocks = caveRocks;
        if (rocks == null) {
            rocks = caves.stream()
                    .map(cave -> BuiltInRegistries.f_256975_.m_7745_(cave.rock()))
                    .toList();
            caveRocks = rocks;
        }
        return rocks;
    }


    private static boolean isCaveRock(BlockState state) {
        for (Block rock : caveRocks()) {
            if (state.m_60713_(rock)) {
                return true;
            }
        }

        return false;
    }

    // ==================================================================
    // What is this place, then?
    // ==================================================================

    // The first cave listing the biome here, only in the zone dimension.

    private static Optional<Cave> caveAt(Level level, BlockPos pos) {
        if (!level.m_46472_().equals(PackLevels.RADMAGSTORIC_ZONE)) {
            return Optional.empty();
        }

        Holder<Biome> biome = level.m_204166_(pos);

        // Caves are tried in `caves` order and the first listing the biome wins; a biome no cave
        // lists gives empty.
        return caves.stream().filter(cave -> cave.biomes()
                .stream().anyMatch(biome::m_203565_)).findFirst();
    }


    // Mobs in the box of any kind this cave spawns.
    private static int count(ServerLevel level, Cave cave, AABB box) {
        // Counts Mob entities in the box whose type id equals any of the cave's creature ids,
        // whichever cave spawned them. Other mobs and non-Mob entities are ignored.
        return level.m_6443_(net.minecraft.world.entity.Mob.class, box,
                mob -> cave.creatures().stream()
                        .anyMatch(creature -> creature.type()
                                .equals(BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_()))))
                .size();
    }

    // Weighted pick.

    private static Creature pick(Cave cave, RandomSource random) {
        // The roll is drawn in [0, totalWeight), and each weight is subtracted in turn until it
        // drops below 0. With weights 3 and 1, rolls 0 to 2 give the first creature and 3 gives
        // the second: 3 in 4 and 1 in 4.
        int roll = random.m_188503_(cave.totalWeight());

        for (Creature creature : cave.creatures()) {
            roll -= creature.weight();
            if (roll < 0) {
                return creature;
            }
        }

        return cave.creatures().get(0);
    }

    // ==================================================================
    // The spawn itself
    // ==================================================================

    private static void spawn(ServerLevel level, Creature creature, BlockPos at) {
        // An id with no entry in the entity type registry is tallied, not thrown.
        Optional<EntityType<?>> type = BuiltInRegistries.f_256780_.m_6612_(creature.type());

        if (type.isEmpty()) {
            note(Outcome.UNKNOWN_CREATURE);
            return;
        }

        Entity entity = type.get().m_20615_(level);

        if (!(entity instanceof Mob mob)) {
            note(Outcome.UNKNOWN_CREATURE);
            return;
        }

        if (mob instanceof Enemy && level.m_46791_() == Difficulty.PEACEFUL) {
            note(Outcome.PEACEFUL);
            return;
        }

        // Centred on the block, facing a random way.
        mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5,
                level.f_46441_.m_188501_() * 360, 0);

        // It still needs room to stand.
        if (!level.m_45786_(mob)) {
            note(Outcome.NO_ROOM);
            return;
        }

        // Other mods still get the finalize event and may cancel it; the gate
        // above stands aside meanwhile.
        SPAWNING.set(true);
        // The try/finally lowers SPAWNING even if finalize or the add throws, so the gate is not
        // left open for later spawns on this thread.
        try {
            // Fired as NATURAL, a type the gate would stop, which is why SPAWNING must be raised
            // first. A mob that the add leaves out of the world is counted as CANCELLED too.
            ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(at), MobSpawnType.NATURAL, null,
                    null);
            if (mob.isSpawnCancelled()) {
                note(Outcome.CANCELLED);
            } else {
                level.m_47205_(mob);
                note(mob.isAddedToWorld() ? Outcome.SPAWNED : Outcome.CANCELLED);
            }
        } finally {
            SPAWNING.set(false);
        }
    }

    // What one report line can point at.
    public enum Outcome {
        // 0. Spectators get no spawns.
        SPECTATOR,

        // 1. Outside loaded chunks.
        NOT_LOADED,

        // 2. No cave floor found.
        NO_FLOOR,

        // 3. Not a biome named by any cave.
        NOT_IN_CAVE,

        // 4. Wrong kind of floor for this cave.
        NOT_ON_ROCK,

        // 5. Pack nearby.
        CROWDED,

        // 6. Enough around the player.
        ENOUGH_NEAR_PLAYER,

        // 7. Kind unknown or not a mob.
        UNKNOWN_CREATURE,

        // 8. An enemy on peaceful.
        PEACEFUL,

        // 9. No room.
        NO_ROOM,

        // 10. Cancelled at finalizing or not added.
        CANCELLED,

        // 11. Spawned.
        SPAWNED
    }

    // ==================================================================
    // A zone_caves file
    // ==================================================================

    private record Cave(List<ResourceKey<Biome>> biomes,
            ResourceLocation rock,
            List<Creature> creatures) {
        /**
         * All three fields are required: `biomes`, a list of biome keys; `rock`, a block id; and
         * `creatures`.
         */
        static final Codec<Cave> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceKey.m_195966_(Registries.f_256952_)
                        .listOf().fieldOf("biomes").forGetter(Cave::biomes),
                ResourceLocation.f_135803_.fieldOf("rock")
                        .forGetter(Cave::rock),
                ExtraCodecs.m_144637_(Creature.CODEC.listOf())
                        .fieldOf("creatures").forGetter(Cave::creatures))
                .apply(i, Cave::new));

        // Sum of the creatures' weights.
        int totalWeight() {
            return creatures.stream().mapToInt(Creature::weight).sum();
        }
    }

    private record Creature(ResourceLocation type, int weight, int min, int max) {
        /**
         * `type` and `weight` are required. Group size is read from `least` and `most`, each 1
         * when left out, so a creature with neither spawns alone.
         */
        static final Codec<Creature> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.f_135803_.fieldOf("type")
                        .forGetter(Creature::type),
                ExtraCodecs.f_144629_.fieldOf("weight")
                        .forGetter(Creature::weight),
                ExtraCodecs.f_144629_.optionalFieldOf("least", 1)
                        .forGetter(Creature::min),
                ExtraCodecs.f_144629_.optionalFieldOf("most", 1)
                        .forGetter(Creature::max))
                .apply(i, Creature::new));
    }
}
