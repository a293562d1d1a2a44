/*
 * Picks rock blocks from helpers that callers combine. near searches a small pattern of columns
 * around a point for a block in the radmagstoric_rock tag. biomeRock chooses by depth first and by
 * biome second. pick uses the nearby rock only when one was found and the caller's noise value
 * lets it through.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/**
 * Finds layer rock near a position, or else picks a rock by depth and biome,
 * with a noisy fade into deepslate below {@code DEEPSLATE_FROM}.
 */
final class LayerRock {
    private static final TagKey<Block> ROCK = TagKey.m_203882_(Registries.f_256747_,
            new ResourceLocation("abyssal_ascent", "radmagstoric_rock"));
    // Horizontal distances probed around the position.
    private static final int[] REACH = {0, 4, 9};
    /**
     * Rows probed both above and below the starting height in each column.
     */
    private static final int VERTICAL = 8;
    /**
     * Eight horizontal directions including diagonals; at reach 9 a diagonal probe sits 9 blocks
     * off along both x and z.
     */
    private static final int[][] WAYS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1},
            {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
    /**
     * At or above −20 the depth fade never applies; at or below −44 it always does; between them
     * the noise decides.
     */
    private static final int DEEPSLATE_FROM = -20;
    private static final int DEEPSLATE_TO = -44;

    /**
     * Biome id to rock block id; first match wins, alexscaves limestone (or
     * stone) otherwise.
     */
    private static final String[][] BIOME_ROCK = {
            {"abyssal_ascent:rocky_relics", "fossil:volcanic_rock"},
            {"abyssal_ascent:magnetic_caves", "alexscaves:galena"},
            {"abyssal_ascent:toxic_caves", "alexscaves:radrock"},
    };

    private LayerRock() {}

    static boolean is(BlockState state) {
        return state.m_204336_(ROCK);
    }

    /** The first layer rock found around the position, clamped to the region; null if none. */
    static BlockState near(LevelReader level, BoundingBox region, int cx, int center, int cz) {
        // Probes up to 1 + 8 + 8 = 17 columns, each at up to 17 heights, and returns on the first
        // match.
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int distance : REACH) {
            // The centre is one probe; each ring is probed in eight directions.
            int ways = distance == 0 ? 1 : WAYS.length;
            for (int w = 0; w < ways; w++) {
                // Clamping keeps every probe inside region; near its edges several probes can land
                // on the same column.
                int x = Math.max(region.m_162395_(), Math.min(region.m_162399_(),
                        cx + (distance == 0 ? 0 : WAYS[w][0] * distance)));
                int z = Math.max(region.m_162398_(), Math.min(region.m_162401_(),
                        cz + (distance == 0 ? 0 : WAYS[w][1] * distance)));
                // Probe below and above, nearest first.
                for (int dy = 0; dy <= VERTICAL; dy++) {
                    for (int dir = -1; dir <= 1; dir += 2) {
                        // dy 0 probes the starting row once instead of twice.
                        if (dy == 0 && dir == 1) continue;
                        BlockState found = level.m_8055_(at.m_122178_(x, center + dir * dy, z));
                        if (is(found)) return found;
                    }
                }
            }
        }
        return null;
    }

    static BlockState biomeRock(LevelReader level, BlockPos pos, double deco) {
        // The threshold grows by 1/24 per block below −20. At y −32 it is 12/24 = 0.5, so
        // Blocks.f_152550_ is chosen when deco < 0.5.
        if (pos.m_123342_() <= DEEPSLATE_TO
                || (pos.m_123342_() < DEEPSLATE_FROM && deco < (DEEPSLATE_FROM - pos.m_123342_()) / 24.0)) {
            return Blocks.f_152550_.m_49966_();
        }
        Holder<Biome> biome = level.m_204166_(pos);
        // The first biome match wins; if its block id is not registered, Blocks.f_50137_ is used.
        for (String[] match : BIOME_ROCK) {
            if (biome.m_203373_(new ResourceLocation(match[0]))) {
                return BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation(match[1]))
                        .orElse(Blocks.f_50137_).m_49966_();
            }
        }
        // No biome matched: alexscaves limestone when registered, otherwise Blocks.f_50069_.
        return BuiltInRegistries.f_256975_.m_6612_(new ResourceLocation("alexscaves", "limestone"))
                .orElse(Blocks.f_50069_).m_49966_();
    }

    /**
     * The nearby rock when one was found and the noise is below the coverage,
     * otherwise the biome rock.
     */
    static BlockState pick(LevelReader level, BlockPos pos, BlockState nearby, double coverage, double deco) {
        // The same deco value also drives the depth fade in biomeRock, so one noise sample decides
        // both choices.
        return nearby != null && deco < coverage ? nearby : biomeRock(level, pos, deco);
    }
}
