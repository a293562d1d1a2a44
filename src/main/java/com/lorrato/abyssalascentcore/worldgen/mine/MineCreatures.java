/*
 * Called with a structure start and the box of the area being generated. It quits unless the start
 * belongs to underwater_mines and at least one of the two entity types is registered. A random
 * seeded from the world seed and the start's chunk drives every roll, so each call repeats the
 * same sequence. The chunks therefore agree on counts and points, while each one spawns only for
 * pieces whose center it holds. water finds a swimmable cell with a swimmable cell above it near a
 * target, and spawn places the entity there.
 */
package com.lorrato.abyssalascentcore.worldgen.mine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Seeds the mines with creatures, deterministically from the world seed and the
 * structure's chunk: bake kujira swim in the listed pieces wherever they hold water,
 * and crassigyrinus are placed in the horizontal halls. Each chunk only spawns into
 * its own part of the structure, and nothing is rolled outside the mines.
 */
public final class MineCreatures {
    private static final ResourceLocation MINES = new ResourceLocation("abyssal_ascent", "underwater_mines");
    private static final ResourceLocation KUJIRA = new ResourceLocation("myths_of_the_sea", "bake_kujira");
    private static final ResourceLocation CRASSIGYRINUS = new ResourceLocation("fossil", "crassigyrinus");

    /**
     * Only pieces whose names are in this set are candidates for crassigyrinus.
     */
    private static final Set<String> HALLS = Set.of(
            "horizonal_tunnel", "t_horizonal_intersection", "full_horizonal_intersection");
    /** Kujira pieces and the fewest kujiras each gets — 0 = sometimes none, 2 = always at least two. */
    private static final Map<String, Integer> KUJIRA_PIECES = Map.ofEntries(
            Map.entry("horizonal_tunnel", 0),
            Map.entry("t_horizonal_intersection", 0),
            Map.entry("full_horizonal_intersection", 0),
            Map.entry("full_intersection", 0),
            Map.entry("horizonal_end", 0),
            Map.entry("empty", 0),
            Map.entry("collapsed", 0),
            Map.entry("treasure", 2));

    // Weights for rolling 0, 1 or 2 kujiras per eligible piece.
    private static final int[] KUJIRAS = {62, 23, 15};

    /**
     * Crassigyrinus go into between LEAST and MOST halls, capped by how many halls exist.
     */
    private static final int LEAST = 2;
    private static final int MOST = 4;

    private MineCreatures() {
    }

    /**
     * Spawns the mine's kujiras and crassigyrinus that fall inside {@code bounds}.
     */
    public static void populate(StructureStart start, WorldGenLevel level, BoundingBox bounds) {
        // Compares the start's structure id in the structure registry with the mines' id.
        if (!MINES.equals(level.m_9598_().m_175515_(Registries.f_256944_).m_7981_(start.m_226861_()))) {
            return;
        }
        // Checking containsKey first gives null for an absent entity type instead of whatever the
        // registry returns for an unknown key.
        EntityType<?> kujira = ForgeRegistries.ENTITY_TYPES.containsKey(KUJIRA)
                ? ForgeRegistries.ENTITY_TYPES.getValue(KUJIRA) : null;
        EntityType<?> crassigyrinus = ForgeRegistries.ENTITY_TYPES.containsKey(CRASSIGYRINUS)
                ? ForgeRegistries.ENTITY_TYPES.getValue(CRASSIGYRINUS) : null;
        if (kujira == null && crassigyrinus == null) {
            return;
        }
        // The seed depends only on the world seed and the start's chunk, not on bounds, so every
        // chunk touching the structure draws the same numbers in the same order.
        RandomSource random = RandomSource.m_216335_(level.m_7328_() ^ (start.m_163625_()
                .m_45588_() * 31L + 1298755173L));
        List<StructurePiece> halls = new ArrayList<>();
        for (StructurePiece piece : start.m_73602_()) {
            if (!(piece instanceof PoolElementStructurePiece pool)) {
                continue;
            }
            String name = MineTreasure.name(pool);
            if (HALLS.contains(name)) {
                halls.add(piece);
            }
            // Pieces that aren't listed roll nothing and use no random.
            Integer fewest = KUJIRA_PIECES.get(name);
            if (fewest == null) {
                continue;
            }
            // Treasure's minimum of 2 always wins, because rolls top out at 2. Other listed pieces
            // take the roll as it is, so a roll of 1 gives one kujira.
            int count = Math.max(fewest, kujiras(random));
            BoundingBox piecePlace = piece.m_73547_();
            // The count and this point are drawn before the chunk check below, so the shared
            // random advances the same way in every chunk, even where nothing spawns.
            BlockPos second = new BlockPos(
                    piecePlace.m_162395_() + random.m_188503_(piecePlace.m_71056_()),
                    piecePlace.m_162396_() + random.m_188503_(piecePlace.m_71057_()),
                    piecePlace.m_162398_() + random.m_188503_(piecePlace.m_71058_()));
            // Only the chunk holding the piece's center spawns its kujiras.
            if (kujira == null || !bounds.m_71051_(piecePlace.m_162394_())) {
                // The missing-kujira case also skips only after the rolls above, so the sequence
                // left for the crassigyrinus picks is the same either way.
                continue;
            }
            // Every kujira after the first aims at the same second point, so they all land on the
            // same nearest cell.
            for (int i = 0; i < count; i++) {
                // The first one near the center, the rest near a random point of the piece.
                BlockPos at = water(level, piecePlace, bounds, i == 0 ? piecePlace.m_162394_() : second);
                // Null means there is no suitable water cell inside both the piece and this chunk,
                // and that kujira is dropped.
                if (at != null) {
                    spawn(level, kujira, at);
                }
            }
        }
        if (crassigyrinus == null || halls.isEmpty()) {
            return;
        }
        // Rolls 2, 3 or 4 and caps it at the number of halls; with three halls, a roll of 4 gives
        // three.
        int count = Math.min(halls.size(), LEAST + random.m_188503_(MOST - LEAST + 1));
        for (int i = 0; i < count; i++) {
            // Removing the pick means no hall is chosen twice. Picking comes before the chunk
            // check, so all chunks choose the same halls.
            StructurePiece hall = halls.remove(random.m_188503_(halls.size()));
            BlockPos middle = hall.m_73547_().m_162394_();
            // Only the chunk holding the hall's center spawns there.
            if (!bounds.m_71051_(middle)) {
                continue;
            }
            BlockPos at = water(level, hall.m_73547_(), bounds, middle);
            if (at != null) {
                spawn(level, crassigyrinus, at);
            }
        }
    }

    /** How many kujiras a piece rolls, weighted by {@link #KUJIRAS}. */
    private static int kujiras(RandomSource random) {
        // With weights 62, 23 and 15 the total is 100. A roll of 70 drops to 8 after the first
        // weight and to -15 after the second, so it returns 1. The odds are 62, 23 and 15 percent.
        int total = 0;
        for (int weight : KUJIRAS) {
            total += weight;
        }
        int roll = random.m_188503_(total);
        for (int count = 0; count < KUJIRAS.length; count++) {
            roll -= KUJIRAS[count];
            if (roll < 0) {
                return count;
            }
        }
        return 0;
    }

    /**
     * The swimmable cell (with a swimmable cell above it) nearest {@code wanted}
     * that lies inside both the hall's box and the chunk's box, or null if there
     * is none.
     */
    private static BlockPos water(WorldGenLevel level, BoundingBox hall, BoundingBox bounds, BlockPos wanted) {
        BlockPos best = null;
        int bestDistance = Integer.MAX_VALUE;
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // The search is clipped horizontally to the overlap of the piece and the chunk, so cells
        // outside this chunk are never chosen; an empty overlap returns null.
        for (int x = Math.max(hall.m_162395_(), bounds.m_162395_()); x <= Math.min(hall.m_162399_(), bounds.m_162399_()); x++) {
            for (int z = Math.max(hall.m_162398_(), bounds.m_162398_()); z <= Math.min(hall.m_162401_(), bounds.m_162401_()); z++) {
                // Stops one below the box's top so that the cell above always stays inside the
                // box.
                for (int y = hall.m_162396_(); y < hall.m_162400_(); y++) {
                    if (!swimmable(level, at.m_122178_(x, y, z)) || !swimmable(level, at.m_122178_(x, y + 1, z))) {
                        continue;
                    }
                    // The squared distance is truncated to int. The strict < keeps the first cell
                    // found at the smallest distance, scanning x, then z, then y upward.
                    int distance = (int) wanted.m_123331_(at.m_122178_(x, y, z));
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = new BlockPos(x, y, z);
                    }
                }
            }
        }
        return best;
    }

    private static boolean swimmable(WorldGenLevel level, BlockPos pos) {
        // Needs water by fluid tag and an empty collision shape, so waterlogged blocks with a
        // solid shape don't count.
        return level.m_6425_(pos).m_205070_(FluidTags.f_13131_) && level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    /**
     * Spawns a creature at the cell facing a random way; mobs are finalized as
     * structure spawns and kept from despawning.
     */
    private static void spawn(WorldGenLevel level, EntityType<?> type, BlockPos at) {
        Entity entity = type.m_20615_(level.m_6018_());
        if (entity == null) {
            return;
        }
        // Centres the entity on the cell horizontally at its floor. The yaw comes from the level's
        // own random, so the seeded sequence is left untouched.
        entity.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, level.m_213780_().m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            // Finalised with the local difficulty at the cell and with no spawn group data or tag.
            mob.m_6518_(level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, null);
            mob.m_21530_();
        }
        // Entities that aren't mobs skip finalisation and are added as they are.
        level.m_47205_(entity);
    }
}
