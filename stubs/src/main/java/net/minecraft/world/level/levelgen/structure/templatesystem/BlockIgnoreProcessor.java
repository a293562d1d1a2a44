// Stand-in for Minecraft's BlockIgnoreProcessor: drops template blocks of the listed kinds.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final Codec<BlockIgnoreProcessor> f_74043_ = net.minecraft.resources.ResourceLocation.f_135803_
            .xmap(id -> ForgeRegistries.BLOCKS.getValue(id), block -> ForgeRegistries.BLOCKS.getKey(block)).listOf()
            .fieldOf("blocks").xmap(BlockIgnoreProcessor::new, p -> p.toIgnore).codec();
    public static final BlockIgnoreProcessor f_74044_ = new BlockIgnoreProcessor(ImmutableList.of(Blocks.f_50677_));
    public static final BlockIgnoreProcessor f_74045_ = new BlockIgnoreProcessor(ImmutableList.of(Blocks.f_50016_));
    public static final BlockIgnoreProcessor f_74046_ = new BlockIgnoreProcessor(ImmutableList.of(Blocks.f_50677_, Blocks.f_50454_));

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) { this.toIgnore = List.copyOf(toIgnore); }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
        return current == null || toIgnore.contains(current.f_74676_().m_60734_()) ? null : current;
    }

    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74456_; }
}
