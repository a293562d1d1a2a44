/*
 * Defines a structure type whose layout comes from a codec: a list of template parts plus an embed
 * depth. Generation picks one random rotation and anchors the start at the ocean-floor height of
 * its chunk position. layOut then turns each part into a Piece by rotating the part's offset,
 * sizing the template's box, and sampling the floor across that box. Each Piece saves its rotation
 * so the placement settings can be rebuilt when the piece is loaded.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import com.google.common.collect.ImmutableList;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * A structure built from template pieces set onto the seabed. Each piece sits
 * at the lowest ocean floor height sampled under its footprint, sunk by
 * {@code embed} blocks; structure blocks in the templates are ignored.
 */
public final class GroundedPieces extends Structure {
    /**
     * The pieces list is required, and embed defaults to 1 when absent.
     */
    public static final Codec<GroundedPieces> CODEC = RecordCodecBuilder.<GroundedPieces>mapCodec(config ->
            config.group(
                    GroundedPieces.m_226567_(config),
                    Part.CODEC.listOf().fieldOf("pieces").forGetter(s -> s.parts),
                    Codec.INT.optionalFieldOf("embed", 1).forGetter(s -> s.embed)
            ).apply(config, GroundedPieces::new)).codec();
    public static final StructureType<GroundedPieces> TYPE = () -> CODEC;
    /**
     * Loaded pieces are rebuilt through Piece's constructor that takes the template manager and a
     * tag.
     */
    public static final StructurePieceType PIECE = (StructurePieceType.StructureTemplateType) Piece::new;
    /**
     * Spacing of floor samples along x and z; with 2, roughly one column in four is sampled, and
     * the box edges are always included.
     */
    private static final int SAMPLE_STEP = 2;

    private final List<Part> parts;
    /**
     * Blocks each piece is sunk below the lowest floor sample under it; a negative value lifts the
     * piece instead.
     */
    private final int embed;

    public GroundedPieces(StructureSettings settings, List<Part> parts, int embed) {
        super(settings);
        this.parts = parts;
        this.embed = embed;
    }

    /**
     * The rotation is drawn once per start and shared by every part, so the layout turns as a
     * whole. Pieces are only added when the builder consumer runs.
     */
    @Override
    protected Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext ctx) {
        ChunkPos centre = ctx.f_226628_();
        int centreX = centre.m_151390_();
        int centreZ = centre.m_151393_();
        // Random facing for each structure start.
        Rotation rotation = Rotation.m_221990_(ctx.f_226626_());
        // This height only anchors the stub and the starting y of each part; every piece gets its
        // own height in layOut.
        BlockPos structureCentre = new BlockPos(centreX, floor(ctx, centreX, centreZ), centreZ);

        return Optional.of(new Structure.GenerationStub(structureCentre,
                (Consumer<StructurePiecesBuilder>) builder -> layOut(ctx, builder, structureCentre, rotation)));
    }

    private void layOut(Structure.GenerationContext ctx, StructurePiecesBuilder builder, BlockPos structureCentre, Rotation rotation) {
        // One settings object serves every piece of this start; Piece.settingsFor builds the same
        // settings on load.
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .m_74379_(rotation).m_74377_(Mirror.NONE)
                .m_74383_(new BlockIgnoreProcessor(ImmutableList.of(Blocks.f_50454_)));

        for (Part part : parts) {
            // A template that cannot be found is skipped, so the rest of the structure still
            // generates without that part.
            Optional<StructureTemplate> template = ctx.f_226625_().m_230407_(part.template());
            if (template.isEmpty()) {
                continue;
            }

            // The part's offset is rotated with the structure's rotation before it is added, so
            // slots keep their places relative to one another.
            BlockPos position = structureCentre.m_121955_(new BlockPos(part.x(), 0, part.z()).m_7954_(rotation));
            BoundingBox box = template.get().m_74633_(settings, position);
            int surface = Integer.MAX_VALUE;
            // The loop bound max + SAMPLE_STEP − 1 together with Math.min clamps the last sample
            // onto the box edge. For x from 0 to 5 the samples are 0, 2, 4 and 5.
            for (int x = box.m_162395_(); x <= box.m_162399_() + SAMPLE_STEP - 1; x += SAMPLE_STEP) {
                for (int z = box.m_162398_(); z <= box.m_162401_() + SAMPLE_STEP - 1; z += SAMPLE_STEP) {
                    surface = Math.min(surface, floor(ctx, Math.min(x, box.m_162399_()), Math.min(z, box.m_162401_())));
                }
            }

            // Only the height changes. With the lowest sample at 30 and embed 1, the piece starts
            // at y 29, so one uneven low spot sinks the whole piece.
            builder.m_142679_(new Piece(ctx.f_226625_(), part.template(), settings, position.m_175288_(surface - embed), rotation));
        }
    }

    /**
     * Ocean-floor height from the generator's worldgen heightmap, using the context's height
     * accessor and random state.
     */
    private static int floor(Structure.GenerationContext ctx, int x, int z) {
        return ctx.f_226622_().m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, ctx.f_226629_(), ctx.f_226624_());
    }

    @Override
    public StructureType<?> m_213658_() {
        return TYPE;
    }

    /** One module: its template, plus a horizontal slot offset from the structure centre. */
    public record Part(ResourceLocation template, int x, int z) {
        /**
         * All three fields are required; a part without x or z fails to decode.
         */
        public static final Codec<Part> CODEC = RecordCodecBuilder.create(config -> config.group(
                ResourceLocation.f_135803_.fieldOf("template").forGetter(Part::template),
                Codec.INT.fieldOf("x").forGetter(Part::x),
                Codec.INT.fieldOf("z").forGetter(Part::z)
        ).apply(config, Part::new));
    }

    /**
     * Template piece that also keeps its rotation, because the parent does not rebuild placement
     * settings from a tag by itself.
     */
    public static final class Piece extends TemplateStructurePiece {
        private final Rotation rotation;

        public Piece(StructureTemplateManager manager, ResourceLocation template, StructurePlaceSettings settings, BlockPos position, Rotation rotation) {
            super(PIECE, 0, manager, template, template.toString(), settings, position);
            this.rotation = rotation;
        }

        // Placement settings are rebuilt from the saved rotation.
        public Piece(StructureTemplateManager manager, CompoundTag tag) {
            // A Rot value that is not a Rotation constant name makes valueOf throw
            // IllegalArgumentException.
            super(PIECE, tag, manager, id -> settingsFor(Rotation.valueOf(tag.m_128461_("Rot"))));
            this.rotation = Rotation.valueOf(tag.m_128461_("Rot"));
        }

        /**
         * Must stay identical to the settings in layOut, or a reloaded piece would place
         * differently from a fresh one.
         */
        private static StructurePlaceSettings settingsFor(Rotation rotation) {
            return new StructurePlaceSettings().m_74379_(rotation).m_74377_(Mirror.NONE)
                    .m_74383_(new BlockIgnoreProcessor(ImmutableList.of(Blocks.f_50454_)));
        }

        @Override
        protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
            // Parent data is written first, then Rot for the tag constructor.
            super.m_183620_(context, tag);
            tag.m_128359_("Rot", rotation.name());
        }

        // Data markers are ignored.
        @Override
        protected void m_213704_(String marker, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box) {
        }
    }
}
