/*
 * Filters feature placement positions. A position is rejected when it is near structure pieces,
 * near fluid or avoided blocks, on uneven ground, or lacks open space above. The test checks the
 * structure margin at the raw position. All other checks share a floor position, which is one
 * block lower when the candidate block is air. Structure boxes come from the structure references
 * stored on the candidate's chunk. distanceToBoxes then measures horizontal distance to the boxes
 * that overlap a vertical band. Every check is optional, so a filter with no options accepts every
 * position.
 */
package com.lorrato.abyssalascentcore.worldgen.feature;

import com.lorrato.abyssalascentcore.worldgen.structures.TerrainPiece;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.placement.PlacementContext;
import net.minecraft.world.level.levelgen.placement.PlacementFilter;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public final class ClearSpotFilter extends PlacementFilter {

    /**
     * Integer ranges are enforced while decoding, so a structure_margin of 40 fails to parse. A
     * missing optional field turns its check off. max_step defaults to 1 and carvings to false.
     */
    public static final Codec<ClearSpotFilter> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.intRange(0, 32).optionalFieldOf("structure_margin").forGetter(f -> f.structureMargin),
            Codec.intRange(1, 12).optionalFieldOf("water_distance").forGetter(f -> f.waterDistance),
            Codec.intRange(0, 6).optionalFieldOf("clearance").forGetter(f -> f.clearance),
            TagKey.m_203877_(Registries.f_256747_).optionalFieldOf("ground").forGetter(f -> f.ground),
            Codec.intRange(1, 12).optionalFieldOf("flat_radius").forGetter(f -> f.flatRadius),
            Codec.intRange(0, 6).optionalFieldOf("max_step", 1).forGetter(f -> f.maxStep),
            Codec.BOOL.optionalFieldOf("carvings", false).forGetter(f -> f.carvings)
    ).apply(instance, ClearSpotFilter::new));
    public static final PlacementModifierType<ClearSpotFilter> TYPE = () -> CODEC;

    /**
     * Blocks in this tag count exactly like a fluid in nearWater.
     */
    private static final TagKey<Block> AVOIDS = TagKey
            .m_203882_(Registries.f_256747_, new ResourceLocation("abyssal_ascent", "feature_avoids"));
    /**
     * Structures in this tag are left out of structureBoxes unless carvings is true.
     */
    private static final TagKey<Structure> CARVES_ONLY = TagKey.m_203882_(Registries.f_256944_,
            new ResourceLocation("abyssal_ascent", "carves_only"));

    /**
     * Number of layers above the floor that clear inspects.
     */
    private static final int CLEAR_HEIGHT = 2;
    /**
     * Half-height of the band around the position in nearStructure, so y=40 searches 32 to 48.
     */
    private static final int VERTICAL_MARGIN = 8;

    private final Optional<Integer> structureMargin;
    private final Optional<Integer> waterDistance;
    private final Optional<Integer> clearance;
    private final Optional<Integer> flatRadius;
    private final Optional<TagKey<Block>> ground;
    /**
     * How far above and below the floor's y groundNear looks in each sampled column.
     */
    private final int maxStep;
    private final boolean carvings;

    /**
     * Parameter order must match the codec's group order, because the codec builds instances
     * through this constructor reference.
     */
    public ClearSpotFilter(Optional<Integer> structureMargin, Optional<Integer> waterDistance,
                           Optional<Integer> clearance, Optional<TagKey<Block>> ground,
                           Optional<Integer> flatRadius, int maxStep, boolean carvings) {
        this.carvings = carvings;
        this.flatRadius = flatRadius;
        this.maxStep = maxStep;
        this.structureMargin = structureMargin;
        this.waterDistance = waterDistance;
        this.clearance = clearance;
        this.ground = ground;
    }

    /**
     * The structure check comes first and needs no floor. The early return skips every block read
     * when no floor-based check is configured.
     */
    protected boolean m_213917_(PlacementContext context, RandomSource random, BlockPos pos) {
        WorldGenLevel level = context.m_191831_();
        if (structureMargin.isPresent() && nearStructure(level, pos, structureMargin.get(), carvings)) {
            return false;
        }
        if (waterDistance.isEmpty() && clearance.isEmpty() && flatRadius.isEmpty()) {
            return true;
        }
        // Only one step down is taken: a candidate at y=64 in air gives a floor of 63, even if 63
        // is also air.
        BlockPos floor = level.m_8055_(pos).m_60795_() ? pos.m_7495_() : pos;
        if (waterDistance.isPresent() && nearWater(level, floor, waterDistance.get())) {
            return false;
        }
        if (flatRadius.isPresent() && !flat(level, floor, flatRadius.get())) {
            return false;
        }
        // The clearance value is used as the horizontal radius of the open-space scan.
        return clearance.isEmpty() || clear(level, floor, clearance.get());
    }

    /**
     * A position at or below the minimum build height becomes a whole-column query spanning the
     * full build height. Otherwise the band is y plus or minus VERTICAL_MARGIN. It returns true
     * when any box in the band lies within margin.
     */
    private static boolean nearStructure(WorldGenLevel level, BlockPos pos, int margin, boolean carvings) {
        boolean column = pos.m_123342_() <= level.m_141937_();
        int low = column ? level.m_141937_() : pos.m_123342_() - VERTICAL_MARGIN;
        int high = column ? level.m_151558_() : pos.m_123342_() + VERTICAL_MARGIN;
        return distanceToBoxes(structureBoxes(level, new ChunkPos(pos), carvings), pos.m_123341_(), pos.m_123343_(), low, high, margin) >= 0;
    }

    /**
     * Default view that leaves out carves-only structures and terrain pieces.
     */
    public static List<BoundingBox> structureBoxes(WorldGenLevel level, ChunkPos chunk) {
        return structureBoxes(level, chunk, false);
    }

    /**
     * Collects the bounding box of every piece of every valid start referenced by the chunk,
     * applying the carvings rules to both structures and pieces.
     */
    public static List<BoundingBox> structureBoxes(WorldGenLevel level, ChunkPos chunk, boolean carvings) {
        List<BoundingBox> boxes = new ArrayList<>();
        ChunkAccess access = level.m_6325_(chunk.f_45578_, chunk.f_45579_);
        for (Map.Entry<Structure, LongSet> entry : access.m_62769_().entrySet()) {
            if (!carvings && level.m_9598_().m_175515_(Registries.f_256944_).m_263177_(entry.getKey()).m_203656_(CARVES_ONLY)) {
                continue;
            }
            for (long startChunk : entry.getValue()) {
                ChunkPos at = new ChunkPos(startChunk);
                // Inside a generation region, start chunks the region cannot provide are skipped
                // rather than requested.
                if (level instanceof WorldGenRegion region && !region.m_7232_(at.f_45578_, at.f_45579_)) {
                    continue;
                }
                StructureStart start = level.m_46819_(at.f_45578_, at.f_45579_, ChunkStatus.f_62315_).m_213652_(entry.getKey());
                // A missing or invalid start adds no boxes.
                if (start == null || !start.m_73603_()) {
                    continue;
                }
                for (StructurePiece piece : start.m_73602_()) {
                    // terrain pieces only count as structure when carvings are included
                    if (!carvings && piece instanceof TerrainPiece) {
                        continue;
                    }
                    boxes.add(piece.m_73547_());
                }
            }
        }
        return boxes;
    }

    /**
     * Returns the smallest horizontal distance within margin, or -1 when none qualifies. Distance
     * is the larger of the x and z gaps, and is 0 inside a footprint. Example: a box with x 10..20
     * and z 0..5 against point (23, 8) gives dx=3, dz=3, distance 3. That is rejected with margin
     * 2 and accepted with margin 3.
     */
    public static int distanceToBoxes(List<BoundingBox> boxes, int x, int z, int low, int high, int margin) {
        int best = -1;
        for (BoundingBox box : boxes) {
            // Inclusive vertical overlap: only boxes that reach into [low, high] count.
            if (box.m_162400_() >= low && box.m_162396_() <= high) {
                int dx = Math.max(0, Math.max(box.m_162395_() - x, x - box.m_162399_()));
                int dz = Math.max(0, Math.max(box.m_162398_() - z, z - box.m_162401_()));
                int distance = Math.max(dx, dz);
                if (distance <= margin && (best < 0 || distance < best)) {
                    best = distance;
                }
            }
        }
        return best;
    }

    /**
     * Scans the floor layer and the layer above over a square of side 2*distance+1. A distance of
     * 3 means 7x7x2 = 98 reads. Any non-empty fluid or AVOIDS block returns true immediately.
     */
    private static boolean nearWater(WorldGenLevel level, BlockPos floor, int distance) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dy = 0; dy <= 1; dy++) {
            for (int dx = -distance; dx <= distance; dx++) {
                for (int dz = -distance; dz <= distance; dz++) {
                    BlockState state = level.m_8055_(at.m_122154_(floor, dx, dy, dz));
                    if (!state.m_60819_().m_76178_() || state.m_204336_(AVOIDS)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fails if the floor is outside the optional ground tag. Each of the CLEAR_HEIGHT layers
     * above, over a square of side 2*radius+1, must hold air or a replaceable block with no fluid.
     * A radius of 0 checks only the two blocks straight above the floor.
     */
    private boolean clear(WorldGenLevel level, BlockPos floor, int radius) {
        if (ground.isPresent() && !level.m_8055_(floor).m_204336_(ground.get())) {
            return false;
        }
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int dy = 1; dy <= CLEAR_HEIGHT; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockState state = level.m_8055_(at.m_122154_(floor, dx, dy, dz));
                    if (!state.m_60795_() && (!state.m_247087_() || !state.m_60819_().m_76178_())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Samples the eight compass and diagonal points on rings from radius inward, stepping by
     * max(1, radius/2). Radius 5 steps by 2, giving rings 5, 3 and 1, which is 24 columns. Radius
     * 3 steps by 1, giving rings 3, 2 and 1. Every sampled column must pass groundNear.
     */
    private boolean flat(WorldGenLevel level, BlockPos floor, int radius) {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int ring = radius; ring > 0; ring -= Math.max(1, radius / 2)) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dz == 0) {
                        continue;
                    }
                    // The mutable position is reset by the offset call on every iteration, so it
                    // does not matter that groundNear moves its y.
                    if (!groundNear(level, at.m_122154_(floor, dx * ring, 0, dz * ring), floor.m_123342_())) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Walks down from y+maxStep to y-maxStep. It succeeds at the first block that is non-air,
     * non-replaceable and fluid-free and has air or a dry replaceable block on top. With maxStep
     * 0, only the floor level itself is tested. This overwrites the column's y.
     */
    private boolean groundNear(WorldGenLevel level, BlockPos.MutableBlockPos column, int y) {
        for (int h = y + maxStep; h >= y - maxStep; h--) {
            BlockState state = level.m_8055_(column.m_142448_(h));
            if (state.m_60795_() || state.m_247087_() || !state.m_60819_().m_76178_()) {
                continue;
            }
            BlockState above = level.m_8055_(column.m_142448_(h + 1));
            // && binds tighter than ||, so this reads as air, or replaceable and dry.
            if (above.m_60795_() || above.m_247087_() && above.m_60819_().m_76178_()) {
                return true;
            }
        }
        return false;
    }

    public PlacementModifierType<?> m_183327_() {
        return TYPE;
    }
}
