/*
 * Spawns packs of mobs into a chunk during generation. It does so either as a configured feature
 * for any named spawn category or through populateLayer for one fixed category within a given
 * height band. Both paths resolve the category by name; placePack then samples columns with
 * floorSpot until the biome at a floor offers a spawn entry. spawnPack puts each pack member on a
 * nearby floor found by floorNear, after create has run the type's placement, collision and mob
 * checks. Members of one pack share the spawn group data passed through the finalize-spawn event,
 * and each new mob starts hungry before it is added to the level.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.compat.prehistoric.PrehistoricHunger;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Places packs of mobs of a spawn category on cave floors while the chunk is
 * generated, picked from the biome's spawn list.
 */
public final class CaveCreaturesFeature extends Feature<CaveCreaturesFeature.Config> {

    // how far out around the anchor one creature of a pack may stand, so a
    // swarm does not arrive stacked in a single block
    private static final int PACK_SPREAD = 4;
    /**
     * The number of columns sampled per pack before giving up on finding an anchor floor.
     */
    private static final int SPOT_ATTEMPTS = 12;

    // Alex's Caves' spawn category, looked up by name, so it is simply not
    // found when that mod is absent
    private static final String CAVE_CATEGORY = "alexscaves:cave_creature";
    // how many spots each creature of a pack is tried at
    private static final int CAVE_TRIES = 4;

    public CaveCreaturesFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource random = context.m_225041_();
        Config config = context.m_159778_();

        Optional<MobCategory> category = category(config.category());
        // An unknown category name makes the feature place nothing rather than fail.
        if (category.isEmpty()) return false;

        ChunkPos chunk = new ChunkPos(context.m_159777_());
        int packs = config.packs().m_214085_(random);
        boolean placed = false;
        for (int pack = 0; pack < packs; pack++)
            placed |= placePack(level, random, chunk, category.get(),
                    config.tries(), level.m_141937_(), level.m_151558_());
        return placed;
    }

    /**
     * Places one pack of Alex's Caves cave creatures in the chunk, on floors
     * between {@code minY} and {@code maxY}.
     */
    public static boolean populateLayer(ServerLevel level, ChunkPos chunk, int minY, int maxY, RandomSource random) {
        Optional<MobCategory> category = category(CAVE_CATEGORY);
        // Returns false without touching the level when the category is not registered.
        return !category.isEmpty()
                && placePack(level, random, chunk, category.get(), CAVE_TRIES, minY, maxY);
    }

    /**
     * Picks an anchor floor somewhere in the chunk and a spawn entry for it,
     * then spawns the pack a few blocks around it.
     */
    private static boolean placePack(WorldGenLevel level, RandomSource random, ChunkPos chunk, MobCategory category,
                                     int tries, int minY, int maxY) {
        BlockPos anchor = null;
        MobSpawnSettings.SpawnerData pack = null;
        for (int spot = 0; spot < SPOT_ATTEMPTS; spot++) {
            BlockPos floor = floorSpot(level, random,
                    chunk.m_45604_() + random.m_188503_(16), chunk.m_45605_() + random.m_188503_(16), minY, maxY);
            if (floor == null) continue;
            // The spawn entry comes from the biome at the floor itself, so columns in different
            // biomes can offer different mobs.
            Optional<MobSpawnSettings.SpawnerData> data = level.m_204166_(floor).m_203334_()
                    .m_47518_().m_151798_(category).m_216829_(random);
            if (data.isEmpty()) continue;
            anchor = floor;
            pack = data.get();
            // stop at the first spot the mob's own spawn rules accept
            if (SpawnPlacements.m_217074_(pack.f_48404_, level, MobSpawnType.CHUNK_GENERATION, anchor, random))
                break;
        }
        // anchor and pack keep the latest spot that had an entry. When none of the twelve spots
        // passes the spawn rules, the pack still starts from that last spot, and each mob faces
        // the rules again in create.
        return anchor != null && spawnPack(level, random, chunk, anchor, pack, tries);
    }

    /** The swarm itself, spreading out from the anchor and kept inside the chunk. */
    private static boolean spawnPack(WorldGenLevel level, RandomSource random, ChunkPos chunk,
                                     BlockPos anchor, MobSpawnSettings.SpawnerData data, int tries) {
        // Example: an entry with minimum 2 and maximum 4 passes a bound of 1 + 4 - 2 = 3 and adds
        // the draw to 2.
        int count = data.f_48405_ + random.m_188503_(1 + data.f_48406_ - data.f_48405_);
        SpawnGroupData group = null;
        boolean placed = false;
        for (int spawn = 0; spawn < count; spawn++) {
            for (int attempt = 0; attempt < tries; attempt++) {
                int x = Math.max(chunk.m_45604_(), Math.min(chunk.m_45608_(),
                        anchor.m_123341_() + random.m_188503_(PACK_SPREAD * 2 + 1) - PACK_SPREAD));
                int z = Math.max(chunk.m_45605_(), Math.min(chunk.m_45609_(),
                        anchor.m_123343_() + random.m_188503_(PACK_SPREAD * 2 + 1) - PACK_SPREAD));
                // The height search starts at the anchor's y, so pack members stay near the
                // anchor's level.
                BlockPos at = floorNear(level, x, z, anchor.m_123342_());
                if (at == null) continue;

                Mob mob = create(level, data.f_48404_, at, random);
                if (mob == null) continue;
                // The group returned for one member is passed to the next, so the whole pack
                // shares it; a member that is then cancelled still updates it.
                group = ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(at),
                        MobSpawnType.CHUNK_GENERATION, group, null);
                if (!mob.isSpawnCancelled()) {
                    PrehistoricHunger.startHungry(mob);
                    level.m_47205_(mob);
                    placed = true;
                    // Once a creature is placed, the loop moves on to the next creature instead of
                    // spending its remaining tries.
                    break;
                }
                // A cancelled mob is discarded, and the next attempt picks a new position.
                mob.m_146870_();
            }
        }
        return placed;
    }

    /** The mob's spawn rules and a collision check, then the mob itself, or null. */
    private static Mob create(WorldGenLevel level, EntityType<?> type, BlockPos at, RandomSource random) {
        // The entity is only constructed after the type, placement, spawn-rule and collision
        // checks at the block centre have all passed.
        if (!type.m_20654_()) return null;
        if (!NaturalSpawner.m_47051_(SpawnPlacements.m_21752_(type), level, at, type)) return null;
        if (!SpawnPlacements.m_217074_(type, level, MobSpawnType.CHUNK_GENERATION, at, random))
            return null;
        if (!level.m_45772_(type.m_20585_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5)))
            return null;
        Entity entity = type.m_20615_(level.m_6018_());
        // A type that does not produce a Mob is discarded after construction, since spawnPack
        // needs a Mob to finalize and add.
        if (!(entity instanceof Mob mob)) {
            if (entity != null) entity.m_146870_();
            return null;
        }
        // Placed at the block centre with a random facing and zero pitch.
        mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, random.m_188501_() * 360.0f, 0.0f);
        // Two further checks on the mob itself at its final position; failing either discards it.
        if (!mob.m_5545_(level, MobSpawnType.CHUNK_GENERATION) || !mob.m_6914_(level)) {
            mob.m_146870_();
            return null;
        }
        return mob;
    }

    /**
     * A random floor in the column between {@code minY} and {@code maxY}: a
     * non-solid block with a solid one right below it.
     */
    private static BlockPos floorSpot(WorldGenLevel level, RandomSource random, int x, int z, int minY, int maxY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        List<Integer> floors = new ArrayList<>();
        // below carries the previous block's solidity, so each block is read once. Example: solid
        // at 10 to 12, open at 13 to 15, solid at 16 and open at 17 gives floors 13 and 17, and
        // one is chosen at random.
        boolean below = solid(level.m_8055_(pos.m_142448_(minY)));
        // maxY itself is excluded, and minY only serves as the block below the first candidate.
        for (int y = minY + 1; y < maxY; y++) {
            boolean here = solid(level.m_8055_(pos.m_142448_(y)));
            if (below && !here) floors.add(y);
            below = here;
        }
        // Null when the column has no floor in range, and placePack then tries another column.
        return floors.isEmpty() ? null : new BlockPos(x, floors.get(random.m_188503_(floors.size())), z);
    }

    /** A floor within a few blocks either way of a height, looking out from there. */
    private static BlockPos floorNear(WorldGenLevel level, int x, int z, int anchorY) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, 0, z);
        // Offset 0 tests the same height twice; after that, the height above is tried before the
        // one below, so the nearest floor wins and ties go upward.
        for (int offset = 0; offset <= PACK_SPREAD; offset++) {
            for (int y : new int[]{anchorY + offset, anchorY - offset}) {
                // Requiring y above the lower bound keeps y - 1 inside the level.
                if (y <= level.m_141937_() || y >= level.m_151558_()) continue;
                if (!solid(level.m_8055_(pos.m_142448_(y))) && solid(level.m_8055_(pos.m_142448_(y - 1))))
                    return new BlockPos(x, y, z);
            }
        }
        return null;
    }

    private static boolean solid(BlockState state) {
        // Solid means not air, not replaceable and holding no fluid, so a block with fluid over
        // stone counts as a floor.
        return !state.m_60795_() && !state.m_247087_() && state.m_60819_().m_76178_();
    }

    private static Optional<MobCategory> category(String name) {
        // Finds the first category whose name string equals the given name, or empty when none
        // matches.
        return Arrays.stream(MobCategory.values())
                .filter(cat -> cat.m_21607_().equals(name))
                .findFirst();
    }

    /**
     * packs may be 0, which makes that placement return false with nothing spawned; tries defaults
     * to CAVE_TRIES and is held to 1 through 16.
     */
    public record Config(String category, IntProvider packs, int tries) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.fieldOf("category").forGetter(Config::category),
                IntProvider.m_146545_(0, 16).fieldOf("packs").forGetter(Config::packs),
                Codec.intRange(1, 16).optionalFieldOf("tries", CAVE_TRIES).forGetter(Config::tries)
        ).apply(instance, Config::new));
    }
}
