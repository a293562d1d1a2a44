// Stand-in for Minecraft's StructureBlockEntity: a structure block's name, mode, offset and size.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.StructureMode;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public class StructureBlockEntity extends BlockEntity {
    private ResourceLocation structureName;
    private BlockPos structurePos = new BlockPos(0, 1, 0);
    private Vec3i structureSize = new Vec3i(0, 0, 0);
    private StructureMode mode = StructureMode.DATA;
    private boolean ignoreEntities = true;
    private boolean showBoundingBox;

    public StructureBlockEntity(BlockPos pos, BlockState state) {
        // Mode starts as DATA whatever the state holds, where Minecraft's constructor reads it
        // from the block state's mode property.
        super(BlockEntityType.STRUCTURE_BLOCK, pos, state);
    }

    public String m_59895_() { return structureName == null ? "" : structureName.toString(); }

    public void m_59874_(ResourceLocation name) { this.structureName = name; }

    public BlockPos m_59902_() { return structurePos; }

    public void m_59885_(BlockPos pos) { this.structurePos = pos; }

    public Vec3i m_155805_() { return structureSize; }

    public void m_155797_(Vec3i size) { this.structureSize = size; }

    public StructureMode m_59908_() { return mode; }

    public void m_59860_(StructureMode mode) { this.mode = mode; }

    public void m_59876_(boolean ignoreEntities) { this.ignoreEntities = ignoreEntities; }

    public void m_59898_(boolean show) { this.showBoundingBox = show; }

    /** In SAVE mode, copies the area into the level's template of this name, and writes its file when asked; false when it can't. */
    public boolean m_59889_(boolean toDisk) {
        if (mode != StructureMode.SAVE || !(f_58857_ instanceof ServerLevel level) || structureName == null) return false;
        BlockPos from = m_58899_().m_121955_(structurePos);
        StructureTemplate template = level.m_215082_().m_230359_(structureName);
        // Sets no author on the template, which Minecraft's version does after filling it.
        template.m_163802_(level, from, structureSize, !ignoreEntities, Blocks.f_50454_);
        return !toDisk || level.m_215082_().m_230416_(structureName);
    }
}
