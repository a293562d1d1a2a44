// Stand-in for Minecraft's SinglePoolElement: a pool element placing one named template.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.JigsawReplacementProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class SinglePoolElement extends StructurePoolElement {
    protected final ResourceLocation f_210411_;
    protected final Holder<StructureProcessorList> f_210412_;

    protected SinglePoolElement(String id, Holder<StructureProcessorList> processors, StructureTemplatePool.Projection projection) {
        super(projection);
        this.f_210411_ = new ResourceLocation(id);
        this.f_210412_ = processors;
    }

    private StructureTemplate template(StructureTemplateManager templates) { return templates.m_230359_(f_210411_); }

    @Override
    public List<StructureTemplate.StructureBlockInfo> m_213638_(StructureTemplateManager templates, BlockPos pos, Rotation rotation, RandomSource random) {
        List<StructureTemplate.StructureBlockInfo> jigsaws = new ArrayList<>(template(templates).m_74603_(pos,
                new StructurePlaceSettings().m_74379_(rotation), Blocks.f_50678_));
        Collections.shuffle(jigsaws, new java.util.Random(random.m_188505_()));
        return jigsaws;
    }

    @Override
    public BoundingBox m_214015_(StructureTemplateManager templates, BlockPos pos, Rotation rotation) {
        return template(templates).m_74633_(new StructurePlaceSettings().m_74379_(rotation), pos);
    }

    @Override
    public boolean m_213695_(StructureTemplateManager templates, WorldGenLevel level, StructureManager structures,
                             ChunkGenerator generator, BlockPos pos, BlockPos pivot, Rotation rotation,
                             BoundingBox box, RandomSource random, boolean keepJigsaws) {
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74381_(box).m_74379_(rotation).m_74377_(Mirror.NONE);
        if (!keepJigsaws) settings.m_74383_(JigsawReplacementProcessor.f_74122_);
        settings.m_74383_(BlockIgnoreProcessor.f_74046_);
        // Only the processor list is added; Minecraft also adds the processors of the element's
        // projection, a gravity processor for terrain matching, which this stub leaves out.
        f_210412_.m_203334_().m_74425_().forEach(settings::m_74383_);
        // The result is returned straight after placing; Minecraft's element then also passes the
        // template's data-marker structure blocks to its marker handler.
        return template(templates).m_230328_(level, pos, pivot, settings, random, 18);
    }

    @Override
    public String toString() { return "Single[" + f_210411_ + "]"; }
}
