// Stand-in for Minecraft's ProtectedBlockProcessor: keeps blocks of a tag in the world from being overwritten.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;

public class ProtectedBlockProcessor extends StructureProcessor {
    public static final Codec<ProtectedBlockProcessor> f_163750_ = TagKey.m_203877_(Registries.f_256747_)
            .xmap(ProtectedBlockProcessor::new, p -> p.f_163749_);

    public final TagKey<Block> f_163749_;

    public ProtectedBlockProcessor(TagKey<Block> cannotReplace) { this.f_163749_ = cannotReplace; }

    @Override
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo current, StructurePlaceSettings settings) {
        return current != null && level.m_8055_(current.f_74675_()).m_204336_(f_163749_) ? null : current;
    }

    @Override protected StructureProcessorType<?> m_6953_() { return StructureProcessorType.f_163776_; }
}
