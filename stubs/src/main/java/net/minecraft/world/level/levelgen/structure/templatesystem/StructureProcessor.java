// Stand-in for Minecraft's StructureProcessor: rewrites template blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class StructureProcessor {
    /** One block, after the earlier processors; null drops it. */
    @Nullable
    public StructureTemplate.StructureBlockInfo m_7382_(LevelReader level, BlockPos offset, BlockPos pivot,
                                                        StructureTemplate.StructureBlockInfo original,
                                                        StructureTemplate.StructureBlockInfo current,
                                                        StructurePlaceSettings settings) {
        return current;
    }

    /** The whole processed list, once every block went through m_7382_. */
    public List<StructureTemplate.StructureBlockInfo> m_276976_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot,
                                                               List<StructureTemplate.StructureBlockInfo> originals,
                                                               List<StructureTemplate.StructureBlockInfo> processed,
                                                               StructurePlaceSettings settings) {
        return processed;
    }

    protected abstract StructureProcessorType<?> m_6953_();
}
