// Stand-in for Minecraft's StructurePoolElement: one template a jigsaw pool can place.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.List;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * There is no ground level delta or data-marker hook here, unlike Minecraft's element, whose delta
 * defaults to 1.
 */
public abstract class StructurePoolElement {
    private StructureTemplatePool.Projection projection;

    protected StructurePoolElement(StructureTemplatePool.Projection projection) { this.projection = projection; }

    public static Function<StructureTemplatePool.Projection, SinglePoolElement> m_210531_(String id, Holder<StructureProcessorList> processors) {
        return projection -> new SinglePoolElement(id, processors, projection);
    }

    public StructureTemplatePool.Projection m_210539_() { return projection; }

    public abstract List<StructureTemplate.StructureBlockInfo> m_213638_(StructureTemplateManager templates, BlockPos pos, Rotation rotation, RandomSource random);

    public abstract BoundingBox m_214015_(StructureTemplateManager templates, BlockPos pos, Rotation rotation);

    public abstract boolean m_213695_(StructureTemplateManager templates, WorldGenLevel level, StructureManager structures,
                                      ChunkGenerator generator, BlockPos pos, BlockPos pivot, Rotation rotation,
                                      BoundingBox box, RandomSource random, boolean keepJigsaws);

}
