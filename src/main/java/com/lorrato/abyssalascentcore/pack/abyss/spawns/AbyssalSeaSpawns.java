/*
 * Vetoes or forces natural and chunk-generation spawns in the Abyssal Sea by answering Forge's
 * spawn placement check. onSpawnPlacement filters by spawn type, dimension and registered id, and
 * denies anything in the Dark Tunnels. It then asks decide for a verdict from the loaded
 * SeaSpawnRules and lets the Sunken City test overturn anything but a denial. decide runs its
 * checks in a fixed order, so earlier denials and the one-in-N rolls on the event's random come
 * before the water, floor, height, structure and crowding tests. The helpers measure squared
 * distance from the block centre and count mobs through box queries trimmed to a sphere.
 */
package com.lorrato.abyssalascentcore.pack.abyss.spawns;

import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerLedger;
import com.lorrato.abyssalascentcore.util.PackLevels;
import com.lorrato.abyssalascentcore.util.StoredBiomes;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Where the Abyssal Sea's mobs may appear.
 *
 * <p>Natural and chunk-generation spawns in the dimension are checked against
 * the {@link SeaSpawnRules}: nothing spawns in the Dark Tunnels or the Sunken
 * City, hostiles stay out of the Glowing Fields, only listed mobs spawn in the
 * Wasteland, and Hullbreakers spawn only deep inside it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class AbyssalSeaSpawns {

    /**
     * Compared through Holder.is against this exact key, so only the biome itself matches, not a
     * tag of biomes.
     */
    private static final ResourceKey<Biome> WASTELAND =
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("abyssal_ascent", "wasteland"));
    private static final ResourceKey<Biome> GLOWING_FIELDS =
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("abyssal_ascent", "glowing_fields"));

    /**
     * Hullbreakers get extra rules in decide and always go on to the water and crowding checks,
     * even when the rules do not place them.
     */
    private static final ResourceLocation HULLBREAKER = new ResourceLocation("alexscaves", "hullbreaker");

    /**
     * Ceiling of the Dark Tunnels: below it, a spot beneath the ocean floor
     * counts as inside the tunnels.
     */
    private static final int TUNNEL_TOP = 51;

    private AbyssalSeaSpawns() {}

    /**
     * Cataclysm's Sunken City, kept free of spawns checked here and kept clear
     * of Hullbreakers.
     */
    private static final ResourceLocation SUNKEN_CITY = new ResourceLocation("cataclysm", "sunken_city");

    @SubscribeEvent
    public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        // Only natural spawning and chunk-generation spawns are judged; every other spawn type
        // keeps the engine's own placement rules.
        if (event.getSpawnType() != MobSpawnType.NATURAL && event.getSpawnType() != MobSpawnType.CHUNK_GENERATION) {
            return;
        }
        ServerLevel level = event.getLevel().m_6018_();
        if (level.m_46472_() != PackLevels.ABYSSAL_SEA) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntityType());
        // An entity type without a registry id cannot match any rule, so it is left to the engine.
        if (id == null) return;

        BlockPos pos = event.getPos();

        // Nothing spawns inside the Dark Tunnels.
        if (inTunnels(event.getLevel(), pos)) {
            // The tunnel denial comes before decide, so these spots cost no biome lookup and
            // consume no random roll.
            event.setResult(Event.Result.DENY);
            return;
        }

        SeaSpawnRules.Rules rules = SeaSpawnRules.rules();
        Event.Result result = decide(event, event.getLevel(), level, rules, id, pos);

        // Nothing spawns inside the Sunken City either.
        if (result != Event.Result.DENY && inSunkenCity(event.getLevel(), level, pos)) {
            // The city overturns DEFAULT and ALLOW alike, so even a Deepling forced by decide is
            // denied inside it.
            result = Event.Result.DENY;
        }
        // DEFAULT is never written, which leaves the event's current result and the engine's own
        // check in place when decide has no opinion.
        if (result != Event.Result.DEFAULT) {
            event.setResult(result);
        }
    }

    /**
     * The verdict for one spawn: DENY forbids it, ALLOW forces it, DEFAULT
     * leaves it to the engine.
     */
    private static Event.Result decide(MobSpawnEvent.SpawnPlacementCheck event, ServerLevelAccessor level,
                                       ServerLevel server, SeaSpawnRules.Rules rules, ResourceLocation id, BlockPos pos) {
        // Looked up once and reused for both the Glowing Fields and the Wasteland tests below.
        Holder<Biome> biome = StoredBiomes.at(level, pos);

        // Hostiles and the listed mobs stay out of the Glowing Fields.
        if (biome.m_203565_(GLOWING_FIELDS) && (rules.keptOutOfGlowingFields().contains(id)
                || event.getEntityType().m_20674_() == MobCategory.MONSTER)) {
            return Event.Result.DENY;
        }

        // Hullbreakers spawn only where the Wasteland reaches the margin out in
        // every direction.
        if (id.equals(HULLBREAKER) && !deepInWasteland(level, pos, rules.wastelandMargin())) {
            // Example: with a margin of 48, a Hullbreaker near the Wasteland's edge fails as soon
            // as one of the eight points 48 blocks out lands in another biome.
            return Event.Result.DENY;
        }

        // Natural Hullbreaker spawns keep clear of players.
        if (id.equals(HULLBREAKER) && event.getSpawnType() == MobSpawnType.NATURAL
                && playerNear(server, pos, rules.playerClearance())) {
            // Chunk-generation spawns skip this test, since only NATURAL is checked here.
            return Event.Result.DENY;
        }

        // A Hullbreaker reaching this point already stands in the Wasteland, so it must also be on
        // the Wasteland's list.
        if (biome.m_203565_(WASTELAND)) {
            // Only the Wasteland's listed mobs spawn there.
            if (!rules.wasteland().contains(id)) return Event.Result.DENY;
        }

        // Placements have no weights: thin a spawn out to one in N through the
        // event's own random.
        Integer oneIn = rules.oneIn().get(id);
        // Example: oneIn 4 draws 0 to 3 and passes only on 0, while a value of 1 or less, or no
        // entry, means no thinning. This roll comes before the Deepling branch, so a listed
        // Deepling faces both it and its own roll.
        if (oneIn != null && oneIn > 1 && event.getRandom().m_188503_(oneIn) != 0) {
            return Event.Result.DENY;
        }

        // Deeplings follow their own rules, and are allowed or denied outright.
        if (rules.deeplings().contains(id)) {
            // ALLOW overrides the engine's own placement test, so apart from the Sunken City the
            // Deepling rules are the whole check.
            return deeplingAllowed(event, level, rules, pos) ? Event.Result.ALLOW : Event.Result.DENY;
        }

        // No Deep One spawns while another stands within the spacing.
        if (rules.deepOnes().contains(id) && deepOneNear(level, pos, rules)) {
            return Event.Result.DENY;
        }

        if (!rules.places(id) && !id.equals(HULLBREAKER)) {
            // Mobs the rules do not place, other than Hullbreakers, pass with DEFAULT once they
            // survive the denials above, leaving the engine to judge them.
            return Event.Result.DEFAULT;
        }

        // Mobs the rules place must spawn in water.
        boolean allowed = level.m_6425_(pos).m_205070_(FluidTags.f_13131_);

        // Listed mobs need solid ground close below.
        if (allowed && rules.nearFloor().contains(id)) {
            // A non-positive nearFloorBlocks turns this test off, as nearFloor then returns true.
            allowed = nearFloor(level, pos, rules.nearFloorBlocks());
        }

        // Listed mobs spawn only high enough up.
        if (allowed && rules.nearTop().contains(id)) {
            // Inclusive: with nearTopY 30, Y 30 passes and Y 29 is denied.
            allowed = pos.m_123342_() >= rules.nearTopY();
        }

        // Hullbreakers keep clear of the Sunken City.
        if (allowed && id.equals(HULLBREAKER)) {
            // The clearance widens the city's bounding box on every side; during generation only
            // the spot itself is tested.
            allowed = !nearSunkenCity(level, server, pos, rules.sunkenCityClearance());
        }

        // Crowded mobs spawn only while fewer than the limit of their type stand nearby.
        SeaSpawnRules.Crowding crowding = rules.crowding().get(id);
        if (allowed && crowding != null) {
            // Only Hullbreakers add the ledger's count of mobs in unloaded chunks.
            allowed = fewerThan(level, pos, event.getEntityType(), crowding.radius(), crowding.most(),
                    id.equals(HULLBREAKER));
        }

        // Each test above runs only while allowed is still true, so the first failure settles the
        // DENY.
        return allowed ? Event.Result.ALLOW : Event.Result.DENY;
    }

    /**
     * Deeplings need water, pass their own one-in-N roll, and stop once the
     * count around reaches the cap.
     */
    private static boolean deeplingAllowed(MobSpawnEvent.SpawnPlacementCheck event, ServerLevelAccessor level,
                                           SeaSpawnRules.Rules rules, BlockPos pos) {
        // Water is tested first, so dry spots never consume a random draw.
        if (!level.m_6425_(pos).m_205070_(FluidTags.f_13131_)) return false;
        if (rules.deeplingOneIn() > 1 && event.getRandom().m_188503_(rules.deeplingOneIn()) != 0) return false;
        // A cap of zero or less means no cap at all.
        if (rules.deeplingMost() <= 0) return true;
        // Counts every type in the Deepling set, not just the one spawning. Example: with a cap of
        // 3 and three Deeplings inside the radius, the spawn is denied.
        return countOf(level, pos, rules.deeplings(), rules.deeplingRadius()) < rules.deeplingMost();
    }

    /**
     * Inside the Dark Tunnels: anywhere under the tunnels' ceiling that still
     * sits beneath the ocean floor.
     */
    private static boolean inTunnels(LevelAccessor level, BlockPos pos) {
        // Both bounds are strict: with the floor heightmap at 60, Y 40 is inside, and Y 51 or
        // above never is. OCEAN_FLOOR passes through water, so open water above the seabed does
        // not count as tunnel.
        return pos.m_123342_() < TUNNEL_TOP
                && pos.m_123342_() < level.m_6924_(Heightmap.Types.OCEAN_FLOOR, pos.m_123341_(), pos.m_123343_());
    }

    /**
     * True when a non-spectator player is within {@code clearance} blocks of {@code pos}.
     */
    private static boolean playerNear(ServerLevel level, BlockPos pos, int clearance) {
        // Squared as a double so a large clearance cannot overflow int; for example, 32 gives
        // 1024, which is compared with the squared distance to the block centre.
        double reach = (double) clearance * clearance;
        for (ServerPlayer player : level.m_6907_()) {
            // Strict less-than, so a player exactly at the clearance does not count.
            if (!player.m_5833_()
                    && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < reach) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code pos} and the eight points {@code margin} blocks out around
     * it are all Wasteland.
     */
    private static boolean deepInWasteland(LevelAccessor level, BlockPos pos, int margin) {
        // The centre is checked first, so the neighbours are only sampled for Wasteland spots.
        if (!StoredBiomes.at(level, pos).m_203565_(WASTELAND)) return false;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                // The diagonal points lie margin times the square root of two away, about 68
                // blocks for a margin of 48; a margin of 0 just samples the centre eight more
                // times.
                if (!StoredBiomes.at(level, pos.m_7918_(dx * margin, 0, dz * margin)).m_203565_(WASTELAND)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when a block with a collision shape lies within {@code max} blocks
     * below {@code pos}, or when {@code max} is not positive.
     */
    private static boolean nearFloor(LevelAccessor level, BlockPos pos, int max) {
        if (max <= 0) return true;
        // The probe moves down before each test, so pos itself is never checked; for example, max
        // 3 tests Y-1, Y-2 and Y-3.
        BlockPos.MutableBlockPos probe = pos.m_122032_();
        for (int i = 1; i <= max; i++) {
            probe.m_122184_(0, -1, 0);
            if (!level.m_8055_(probe).m_60812_(level, probe).m_83281_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when {@code pos} stands inside the Sunken City. While a region
     * generates, its chunk's structure references answer without loading it.
     */
    private static boolean inSunkenCity(ServerLevelAccessor accessor, ServerLevel level, BlockPos pos) {
        Structure structure = level.m_9598_()
                .m_175515_(Registries.f_256944_).m_7745_(SUNKEN_CITY);
        // When the structure is not registered, the city check always answers false.
        if (structure == null) return false;
        if (accessor instanceof WorldGenRegion region) {
            // The shift by 4 gives chunk coordinates, rounding toward negative infinity so that X
            // -1 maps to chunk -1. With load false, a chunk that is not yet available comes back
            // as null instead of being generated.
            ChunkAccess chunk = region.m_6522_(pos.m_123341_() >> 4, pos.m_123343_() >> 4, ChunkStatus.STRUCTURE_REFERENCES, false);
            // References are kept per chunk, so during generation any spot in a chunk that a city
            // start reaches counts as inside.
            return chunk != null && !chunk.getReferencesForStructure(structure).isEmpty();
        }
        // Outside generation, ask the structure manager for a piece at the spot.
        return level.m_215010_().m_220524_(pos, structure).m_73603_();
    }

    /**
     * True when a Sunken City's bounding box, grown by {@code clearance}, holds
     * {@code pos}. During generation only {@code pos} itself is checked.
     */
    private static boolean nearSunkenCity(ServerLevelAccessor accessor, ServerLevel level, BlockPos pos, int clearance) {
        Structure structure = level.m_9598_()
                .m_175515_(Registries.f_256944_).m_7745_(SUNKEN_CITY);
        if (structure == null) return false;
        if (accessor instanceof WorldGenRegion) {
            // During generation the clearance is ignored, and the answer equals that of
            // inSunkenCity.
            return inSunkenCity(accessor, level, pos);
        }
        // Check the starts referenced from the sections at and around the spot,
        // in loaded chunks only.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                BlockPos around = pos.m_7918_(dx * clearance, 0, dz * clearance);
                // Unloaded neighbours are skipped rather than loaded.
                if (!level.m_46749_(around)) continue;
                for (StructureStart start : level.m_215010_().startsForStructure(
                        SectionPos.of(around), structure)) {
                    // Example: a clearance of 32 grows the box by 32 on every side, so a spot 20
                    // blocks outside a city's box still counts as near it.
                    if (start.m_73603_() && start.m_73601_().m_191961_(clearance).m_71051_(pos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * How many of {@code kinds} stand within {@code radius} of {@code pos}.
     */
    private static int countOf(LevelAccessor level, BlockPos pos, Set<ResourceLocation> kinds, double radius) {
        // The one-block box is grown into a cube, and the filter then trims it to a sphere around
        // the block centre.
        double reach = radius * radius;
        return level.m_6443_(Mob.class, new AABB(pos).m_82400_(radius), mob -> {
            ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            return typeId != null
                    && kinds.contains(typeId)
                    && mob.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < reach;
        }).size();
    }

    /**
     * True when any Deep One stands within the configured spacing of
     * {@code pos}; never when the spacing is not positive.
     */
    private static boolean deepOneNear(LevelAccessor level, BlockPos pos, SeaSpawnRules.Rules rules) {
        int spacing = rules.deepOneSpacing();
        if (spacing <= 0) return false;
        // Squared as a double, the same way as in playerNear.
        double reach = (double) spacing * spacing;
        return !level.m_6443_(Mob.class, new AABB(pos).m_82400_(spacing), mob -> {
            ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
            return typeId != null
                    && rules.deepOnes().contains(typeId)
                    && mob.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < reach;
        }).isEmpty();
    }

    /**
     * True while fewer than most entities of exactly this type stand within radius. Example: with
     * most 2, one loaded Hullbreaker plus one in the ledger gives 2, so the spawn is denied.
     */
    private static boolean fewerThan(LevelAccessor level, BlockPos pos, EntityType<?> type, int radius, int most,
                                     boolean persistent) {
        double reach = (double) radius * radius;
        int near = level.m_142425_(type, new AABB(pos).m_82400_(radius), entity ->
                entity.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) < reach
        ).size();
        // Hullbreakers in unloaded chunks count too, from the ledger.
        if (persistent && level instanceof ServerLevelAccessor server) {
            // The ledger adds Hullbreakers the box query cannot see because their chunks are
            // unloaded; it needs the ServerLevel behind the accessor.
            near += HullbreakerLedger.unloadedWithin(server.m_6018_(), pos, radius);
        }
        return near < most;
    }
}
