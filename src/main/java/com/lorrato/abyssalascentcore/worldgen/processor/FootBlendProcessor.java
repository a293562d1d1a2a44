/*
 * Decides for each block on its own, with no pass over the whole list, whether to swap a block
 * near the bottom for one drawn from the with provider. The band height and the set of matching
 * blocks are fixed at construction. The same codec reads and writes height, replace and with.
 */
package com.lorrato.abyssalascentcore.worldgen.processor;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Blends the bottom of a template into its surroundings: blocks of the listed types in the
 * template's lowest {@code height} layers are replaced by the {@code with} provider, with a chance
 * that falls off linearly towards the top of that band.
 */
public final class FootBlendProcessor extends StructureProcessor {
    public static final Codec<FootBlendProcessor> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.intRange(1, 64).fieldOf("height").forGetter(p -> p.height),
            ResourceLocation.f_135803_.listOf().fieldOf("replace").forGetter(p -> p.replace),
            BlockStateProvider.f_68747_.fieldOf("with").forGetter(p -> p.with)
    ).apply(inst, FootBlendProcessor::new));

    public static final StructureProcessorType<FootBlendProcessor> TYPE = () -> CODEC;

    private final int height;
    private final List<ResourceLocation> replace;
    private final BlockStateProvider with;
    /**
     * Resolved once from replace; ids that map to null or to Blocks.f_50016_ are dropped, so they
     * never match. The replace field keeps the ids as read, so the codec writes back the same
     * list.
     */
    private final List<Block> blocks;

    public FootBlendProcessor(int height, List<ResourceLocation> replace, BlockStateProvider with) {
        this.height = height;
        this.replace = replace;
        this.with = with;
        this.blocks = replace.stream()
                .map(ForgeRegistries.BLOCKS::getValue)
                .filter(block -> block != null && block != Blocks.f_50016_)
                .toList();
    }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos pos, BlockPos piecePos,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo block,
                                                        StructurePlaceSettings settings) {
        // The height comes from the original info, so the band is counted in template layers,
        // while the random source below uses the placed position.
        int relY = original.f_74675_().m_123342_();
        if (relY >= height || blocks.stream().noneMatch(block.f_74676_()::m_60713_)) {
            return block;
        }

        RandomSource rng = settings.m_230326_(block.f_74675_());
        // A block is replaced when the float is below 1 - relY/height. With height 4 that
        // threshold is 1.0 at relY 0, 0.75 at relY 1 and 0.25 at relY 3, and relY 4 has already
        // returned above. The codec keeps height between 1 and 64, so a decoded instance never
        // divides by zero.
        if (rng.m_188501_() >= 1.0f - relY / (float) height) {
            return block;
        }

        // The new info has a null tag, and the provider draws from the same rng used for the
        // chance check.
        return new StructureTemplate.StructureBlockInfo(block.f_74675_(), with.m_213972_(rng, block.f_74675_()), null);
    }

    @Override
    protected StructureProcessorType<?> m_6953_() {
        return TYPE;
    }
}
