/*
 * Spawns a wrecked submarine entity on the sea floor, at most one per 48-block cell. Every chunk
 * in a cell derives the same seeded roll and anchor, but only the chunk that contains the anchor
 * goes on. That chunk then checks the biome tag and the water column before it creates the entity.
 * It gives the wreck a random heading, oxidation and damage, and stocks its bay with batteries.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;
import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Sinks at most one wrecked Alex's Caves submarine per block cell. Each cell rolls its chance
 * and a jittered anchor from a seeded random, so the wrecks scatter instead of tiling; the
 * wreck is only placed in water over a ruins-tagged biome.
 */
public final class SubmarineWreckFeature extends Feature<NoneFeatureConfiguration> {
    /**
     * The entity type is resolved through the registry at placement time; nothing is placed when
     * it is absent.
     */
    private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");
    /** Biomes that host the abyssal ruins. */
    private static final TagKey<Biome> SEA = TagKey.m_203882_(Registries.f_256952_,
            new ResourceLocation("abyssal_ascent", "has_structure/abyssal_ruins"));

    /** Size of a placement cell, in blocks. */
    private static final int CELL = 48;
    /** Keeps the anchor this far from the cell edges. */
    private static final int MARGIN = 10;
    /** Fraction of cells that actually carry a wreck. */
    private static final float CHANCE = 0.23F;
    private static final long SALT = 0x5ABDEC0DL;
    /** Batteries a wrecked hull carries. */
    private static final int MIN_BATTERIES = 1;
    private static final int MAX_BATTERIES = 2;

    public SubmarineWreckFeature(Codec<NoneFeatureConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        ChunkPos chunk = new ChunkPos(context.m_159777_());
        // Cell coordinates come from the chunk's minimum block; floorDiv keeps negative positions
        // correct, so x = -16 maps to cell -1 rather than 0.
        int gx = Math.floorDiv(chunk.m_45604_(), CELL);
        int gz = Math.floorDiv(chunk.m_45605_(), CELL);

        // The seed depends only on the world seed, the salt and the cell coordinates, so every
        // chunk in a cell draws the same chance and anchor.
        RandomSource cell = RandomSource.m_216335_(level.m_7328_() ^ SALT
                ^ (gx * 341873128712L + gz * 132897987541L));
        if (cell.m_188501_() >= CHANCE) return false; // most cells stay bare
        // With CELL 48 and MARGIN 10, the anchor lies between gx × 48 + 10 and gx × 48 + 37.
        int wx = gx * CELL + MARGIN + cell.m_188503_(CELL - 2 * MARGIN);
        int wz = gz * CELL + MARGIN + cell.m_188503_(CELL - 2 * MARGIN);
        if (wx < chunk.m_45604_() || wx > chunk.m_45608_() || wz < chunk.m_45605_() || wz > chunk.m_45609_()) {
            return false; // each chunk places only the wreck whose anchor it owns
        }

        // The anchor sits at the ocean-floor worldgen heightmap, the first position above the
        // solid seabed.
        BlockPos at = new BlockPos(wx, level.m_6924_(Heightmap.Types.OCEAN_FLOOR_WG, wx, wz), wz);
        if (!level.m_204166_(at).m_203656_(SEA)) return false;
        // needs water at the floor and two blocks above it
        if (!level.m_6425_(at).m_205070_(FluidTags.f_13131_)
                || !level.m_6425_(at.m_6630_(2)).m_205070_(FluidTags.f_13131_)) return false;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(SUBMARINE);
        // The check that the key maps back to the same id rejects a fallback type returned in
        // place of a missing entry.
        if (type == null || !SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) return false;
        if (!(type.m_20615_(level.m_6018_()) instanceof SubmarineEntity submarine)) return false;

        RandomSource rng = context.m_225041_();
        // Centred on the block with a random yaw and no pitch.
        submarine.m_7678_(wx + 0.5, at.m_123342_(), wz + 0.5, rng.m_188501_() * 360.0F, 0.0F);
        // Oxidation ranges from 1 to 3 and damage from 0 to 4.
        submarine.setOxidizationLevel(1 + rng.m_188503_(3));
        submarine.setDamageLevel(rng.m_188503_(5));

        // stock the wreck with one or two batteries
        SubmarineBay.stock(submarine, MIN_BATTERIES + rng.m_188503_(MAX_BATTERIES - MIN_BATTERIES + 1));

        // The result is whether the level accepted the entity.
        return level.m_7967_(submarine);
    }
}
