// Stand-in for Minecraft's JigsawReplacementProcessor: turns jigsaw blocks into the block they name.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class JigsawReplacementProcessor extends StructureProcessor {
    public static final JigsawReplacementProcessor f_74122_ = new JigsawReplacementProcessor();
    public static final Codec<JigsawReplacementProcessor> f_74121_ = Codec.unit(() -> f_74122_);

    private JigsawReplacementProcessor() {}

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
        if (current == null || !current.f_74676_().m_60713_(Blocks.f_50678_)) return current;
        CompoundTag tag = current.f_74677_();
        if (tag == null) return new StructureTemplate.StructureBlockInfo(current.f_74675_(), Blocks.f_50016_.m_49966_(), null);
        String finalState = tag.m_128461_("final_state");
        BlockState state = StructureTemplate.parseState(finalState);
        // A null parse result drops the block here; Minecraft's processor throws when final_state
        // cannot be parsed.
        return state == null || state.m_60713_(Blocks.f_50454_) ? null
                : new StructureTemplate.StructureBlockInfo(current.f_74675_(), state, null);
    }

    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_74459_; }
}
