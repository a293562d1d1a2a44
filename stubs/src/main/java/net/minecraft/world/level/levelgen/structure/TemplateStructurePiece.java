// Stand-in for Minecraft's TemplateStructurePiece: a piece that places a structure template.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String f_163658_;
    protected StructureTemplate f_73656_;
    protected StructurePlaceSettings f_73657_;
    protected BlockPos f_73658_;

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager manager, ResourceLocation location,
                                  String templateName, StructurePlaceSettings settings, BlockPos position) {
        this(type, genDepth, manager.m_230359_(location), templateName, settings, position);
    }

    private TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplate template,
                                   String templateName, StructurePlaceSettings settings, BlockPos position) {
        super(type, genDepth, template.m_74633_(settings, position));
        this.m_73519_(net.minecraft.core.Direction.NORTH);
        this.f_163658_ = templateName;
        this.f_73658_ = position;
        this.f_73656_ = template;
        this.f_73657_ = settings;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager manager,
                                  Function<ResourceLocation, StructurePlaceSettings> settingsFor) {
        super(type, tag);
        this.m_73519_(net.minecraft.core.Direction.NORTH);
        this.f_163658_ = tag.m_128461_("Template");
        this.f_73658_ = new BlockPos(tag.m_128451_("TPX"), tag.m_128451_("TPY"), tag.m_128451_("TPZ"));
        ResourceLocation location = new ResourceLocation(f_163658_);
        this.f_73656_ = manager.m_230359_(location);
        this.f_73657_ = settingsFor.apply(location);
        this.f_73383_ = f_73656_.m_74633_(f_73657_, f_73658_);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("TPX", f_73658_.m_123341_());
        tag.m_128405_("TPY", f_73658_.m_123342_());
        tag.m_128405_("TPZ", f_73658_.m_123343_());
        tag.m_128359_("Template", f_163658_);
    }

    /** Places the template clipped to the chunk box, then hands each data marker to the subclass. */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        f_73657_.m_74381_(chunkBox);
        f_73383_ = f_73656_.m_74633_(f_73657_, f_73658_);
        if (f_73656_.m_230328_(level, f_73658_, pivot, f_73657_, random, 2)) {
            for (StructureTemplate.StructureBlockInfo info : f_73656_.m_74603_(f_73658_, f_73657_, Blocks.f_50677_)) {
                // Any block found with a tag passes on its metadata here, while Minecraft passes
                // only those whose saved mode is data; Minecraft also then swaps jigsaw blocks for
                // their final state, which this stub skips.
                if (info.f_74677_() != null && chunkBox.m_71051_(info.f_74675_())) {
                    m_213704_(info.f_74677_().m_128461_("metadata"), info.f_74675_(), level, random, chunkBox);
                }
            }
        }
    }

    protected abstract void m_213704_(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box);

    @Override
    public void m_6324_(int dx, int dy, int dz) {
        super.m_6324_(dx, dy, dz);
        f_73658_ = f_73658_.m_7918_(dx, dy, dz);
    }

}
