/*
 * Wraps a JigsawStructure, lets it choose a start and pieces, then moves the start to the worldgen
 * ocean-floor height of its column. With max_floor_rise set, the pieces are built at once, and the
 * site is dropped when any sampled column under their overall bounds has ground higher than that
 * floor plus the limit. The settings are copied from the wrapped structure, so biomes and the
 * other settings follow the wrapped jigsaw data.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;

/**
 * A jigsaw structure whose start is moved onto the ocean-floor heightmap at its position and, when
 * {@code max_floor_rise} is set, refused where the ground under its pieces rises more than that above the start.
 */
public final class SurfaceBiomeJigsaw extends Structure {
    /**
     * Unwraps the jigsaw codec into its map form so that its fields can be merged into CODEC.
     */
    private static final MapCodec<JigsawStructure> JIGSAW =
            ((MapCodec.MapCodecCodec<JigsawStructure>) JigsawStructure.f_227604_).codec();

    public static final Codec<SurfaceBiomeJigsaw> CODEC = RecordCodecBuilder.<SurfaceBiomeJigsaw>mapCodec(instance -> instance
            .group(
                    // the inner structure's own fields flattened into this one, so the data keeps its ordinary jigsaw shape
                    JIGSAW.forGetter(s -> s.inner),
                    Codec.INT.optionalFieldOf("max_floor_rise").forGetter(s -> s.maxFloorRise))
                    .apply(instance, SurfaceBiomeJigsaw::new)).codec();

    public static final StructureType<SurfaceBiomeJigsaw> TYPE = () -> CODEC;

    /** Spacing of the ground samples across the footprint. */
    private static final int SAMPLE_STEP = 8;

    private final JigsawStructure inner;

    /** How far the ground under the footprint may rise above the start's floor; empty to skip the check. */
    private final Optional<Integer> maxFloorRise;

    public SurfaceBiomeJigsaw(final JigsawStructure inner, final Optional<Integer> maxFloorRise) {
        super(new Structure.StructureSettings(inner.m_226559_(), inner.m_226612_(), inner.m_226619_(),
                inner.m_226620_()));
        this.inner = inner;
        this.maxFloorRise = maxFloorRise;
    }

    @Override
    protected Optional<Structure.GenerationStub> m_214086_(final Structure.GenerationContext context) {
        // When the inner structure finds no stub, this structure is left out too.
        return this.inner.m_214086_(context).flatMap(stub -> {
            final BlockPos start = stub.f_226669_();
            // Only x and z of the start are kept; its y is replaced by this floor.
            final int floor = floor(context, start.m_123341_(), start.m_123343_());

            if (maxFloorRise.isEmpty())
                return Optional.of(new Structure.GenerationStub(start.m_175288_(floor), stub.f_226670_()));

            // the pieces are built here so their bounds can be checked before the site is accepted
            final StructurePiecesBuilder pieces = stub.m_226677_();
            // Example: floor 64 with max_floor_rise 6 sets the limit at 70, and a site with no
            // pieces, or with any sample above 70, is refused. The built pieces are passed on so
            // they are not generated a second time.
            return !pieces.m_192797_() && !risesUnder(context, pieces.m_192798_(), floor + maxFloorRise.get())
                    ? Optional.of(new Structure.GenerationStub(start.m_175288_(floor), Either.right(pieces)))
                    : Optional.empty();
        });
    }

    /** Whether the sampled ground under the box stands above the limit anywhere. */
    private static boolean risesUnder(final Structure.GenerationContext context, final BoundingBox bounds, final int limit) {
        // Steps by SAMPLE_STEP but clamps to the max edge, so the far edges are always sampled: x
        // 0..20 samples 0, 8, 16 and 20. The loop ends once x reaches the max edge, including for
        // a box one column wide.
        for (int x = bounds.m_162395_(); ; x = Math.min(x + SAMPLE_STEP, bounds.m_162399_())) {
            for (int z = bounds.m_162398_(); ; z = Math.min(z + SAMPLE_STEP, bounds.m_162401_())) {
                if (floor(context, x, z) > limit) return true;
                if (z == bounds.m_162401_()) break;
            }
            if (x == bounds.m_162399_()) return false;
        }
    }

    /** The worldgen ocean-floor height at a column. */
    private static int floor(final Structure.GenerationContext context, final int x, final int z) {
        // Heights come from the chunk generator's own estimate, before any blocks are placed.
        return context.f_226622_().m_223235_(x, z, Heightmap.Types.OCEAN_FLOOR_WG, context.f_226629_(), context.f_226624_());
    }

    @Override
    public StructureType<?> m_213658_() {
        return TYPE;
    }
}
