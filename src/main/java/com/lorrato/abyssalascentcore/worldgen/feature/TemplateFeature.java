/*
 * Loads a structure template named by the config, or drawn from its pool, and places it centred on
 * the feature origin with a random rotation. Place settings are assembled first; a loot table,
 * when present, adds a barrel processor. Placement is declined when the rotated bounds leave the
 * world's height range or the template fails to place. After a successful placement, a configured
 * foundation is filled under the build's bounding box, reading back the blocks that placement just
 * wrote.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.mine.MineBarrelsProcessor;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Places a structure template centred on the origin with a random rotation.
 *
 * <p>Optionally fills its barrels from a loot table and lays a foundation under it: below each
 * column whose bottom block is set, air and fluid-free replaceable blocks are filled downward
 * until the first solid block, at most {@link #FOUNDATION_DEPTH} blocks deep.
 */
public final class TemplateFeature extends Feature<TemplateFeature.Config> {
    /**
     * The block id passed to the barrel processor alongside the loot table.
     */
    private static final ResourceLocation CHEST = new ResourceLocation("minecraft", "chest");
    /** The deepest foundation straight down. */
    private static final int FOUNDATION_DEPTH = 6;

    public TemplateFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<Config> context) {
        WorldGenLevel level = context.m_159774_();
        RandomSource rng = context.m_225041_();
        // An id the structure manager cannot resolve gives an empty Optional, so the feature
        // places nothing.
        Optional<StructureTemplate> loaded = context.m_159778_().pick(rng)
                .flatMap(level.m_6018_().m_215082_()::m_230407_);
        if (loaded.isEmpty()) return false;
        StructureTemplate template = loaded.get();

        // The rotation is drawn before the settings are built, because the corner offset and
        // bounds below must use the same rotation.
        Rotation rotation = Rotation.m_221990_(rng);
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(rotation)
                .m_74377_(Mirror.NONE)
                .m_230324_(rng)
                .m_74383_(BlockIgnoreProcessor.f_74046_)
                .m_74383_(JigsawReplacementProcessor.f_74122_); // jigsaw blocks become their final state
        context.m_159778_().lootTable().ifPresent(loot -> // fill the barrels from the loot table
                settings.m_74383_(new MineBarrelsProcessor(1.0F, loot, CHEST)));

        // Subtracting half the template's x and z size centres it; integer division rounds toward
        // zero, so a 9 by 12 template shifts by -4 and -6. yOffset moves it vertically.
        BlockPos origin = context.m_159777_().m_7918_(
                -template.m_163801_().m_123341_() / 2, context.m_159778_().yOffset(),
                -template.m_163801_().m_123343_() / 2);
        // Shifts the placement corner for the chosen rotation so that the rotated build stays
        // around the same origin.
        BlockPos pos = template.m_74583_(origin, Mirror.NONE, rotation);
        BoundingBox bounds = template.m_74633_(settings, pos);
        // the build must fit inside the level's height range
        if (bounds.m_162396_() < level.m_141937_() || bounds.m_162400_() >= level.m_151558_()) return false;
        if (!template.m_230328_(level, pos, pos, settings, rng, 2)) return false;
        // The bounds are recomputed from the same settings and position, so they match the placed
        // build.
        context.m_159778_().foundation().ifPresent(
                block -> foundation(level, template.m_74633_(settings, pos), block, rng));
        return true;
    }

    /**
     * Under each column whose bottom block is set, walks down until solid ground, filling air and
     * fluid-free replaceable blocks, at most six blocks deep and never below the world bottom.
     */
    private static void foundation(WorldGenLevel level, BoundingBox bounds, BlockStateProvider block, RandomSource rng) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int x = bounds.m_162395_(); x <= bounds.m_162399_(); x++) {
            for (int z = bounds.m_162398_(); z <= bounds.m_162401_(); z++) {
                // A column whose bottom layer is air has nothing resting on it and gets no
                // foundation.
                if (level.m_8055_(at.m_122178_(x, bounds.m_162396_(), z)).m_60795_()) continue; // nothing to hold up in this column
                // Example: with the build's bottom at 64, the foundation is tried from 63 down to
                // 58, stopping at the world bottom if that comes first.
                for (int y = bounds.m_162396_() - 1; y >= Math.max(bounds.m_162396_() - 6, level.m_141937_()); y--) {
                    BlockState state = level.m_8055_(at.m_142448_(y));
                    // This is the same open test as the shore lake's: air, or a replaceable block
                    // without fluid. Water and waterlogged blocks count as solid and end the
                    // column.
                    if (!state.m_60795_() && !(state.m_247087_() && state.m_60819_().m_76178_())) break; // solid -> done
                    // The mutable position already holds the current height, so the provider draws
                    // its block for that exact spot.
                    level.m_7731_(at, block.m_213972_(rng, at), 2); // air / foliage -> a foundation block
                }
            }
        }
    }

    /**
     * {@code template} is one template; {@code templates} is a pool to pick from, used instead
     * when not empty. {@code foundation} is the block laid under the build, if any.
     */
    public record Config(Optional<ResourceLocation> template, List<ResourceLocation> templates, int yOffset,
                         Optional<ResourceLocation> lootTable, Optional<BlockStateProvider> foundation) implements FeatureConfiguration {
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                ResourceLocation.f_135803_.optionalFieldOf("template").forGetter(Config::template),
                ResourceLocation.f_135803_.listOf().optionalFieldOf("templates", List.of()).forGetter(Config::templates),
                Codec.INT.optionalFieldOf("y_offset", 0).forGetter(Config::yOffset),
                ResourceLocation.f_135803_.optionalFieldOf("loot_table").forGetter(Config::lootTable),
                BlockStateProvider.f_68747_.optionalFieldOf("foundation").forGetter(Config::foundation)
        ).apply(i, Config::new));

        /** The template this placement uses - the one named, or a draw from the pool. */
        Optional<ResourceLocation> pick(RandomSource rng) {
            // A non-empty pool always wins over the single template. If both are empty the result
            // is empty and nothing is placed. The pool draw is the only random number used here.
            return templates.isEmpty() ? template : Optional.of(templates.get(rng.m_188503_(templates.size())));
        }
    }
}
