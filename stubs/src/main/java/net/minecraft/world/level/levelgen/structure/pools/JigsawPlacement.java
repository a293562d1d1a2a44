// Stand-in for Minecraft's JigsawPlacement: grows a structure from a start pool by matching jigsaw blocks.
package net.minecraft.world.level.levelgen.structure.pools;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.JigsawBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class JigsawPlacement {
    private JigsawPlacement() {}

    /**
     * Draws the start element and rotation, lines the named start jigsaw up with the start position,
     * lifts it onto the heightmap when asked, then attaches pieces from the pools the jigsaws name,
     * breadth first, up to maxDepth steps and within maxDistanceFromCenter of the start.
     */
    public static Optional<Structure.GenerationStub> m_227238_(Structure.GenerationContext context, Holder<StructureTemplatePool> startPool,
                                                               Optional<ResourceLocation> startJigsawName, int maxDepth, BlockPos startPos,
                                                               boolean useExpansionHack, Optional<Heightmap.Types> projectStartToHeightmap,
                                                               int maxDistanceFromCenter) {
        StructureTemplatePool pool = startPool.m_203334_();
        if (pool.m_210585_() == 0) return Optional.empty();
        StructureTemplateManager templates = context.f_226625_();
        RandomSource random = context.f_226626_();
        StructurePoolElement element = pool.m_227355_(random);
        Rotation rotation = Rotation.m_221990_(random);
        BlockPos pos = startPos;
        if (startJigsawName.isPresent()) {
            Optional<StructureTemplate.StructureBlockInfo> anchor = element.m_213638_(templates, BlockPos.f_121853_, rotation, random)
                    .stream().filter(info -> info.f_74677_() != null
                            && startJigsawName.get().toString().equals(info.f_74677_().m_128461_("name"))).findFirst();
            if (anchor.isEmpty()) return Optional.empty();
            BlockPos at = anchor.get().f_74675_();
            pos = startPos.m_7918_(-at.m_123341_(), -at.m_123342_(), -at.m_123343_());
        }
        BoundingBox box = element.m_214015_(templates, pos, rotation);
        if (projectStartToHeightmap.isPresent()) {
            BlockPos centre = box.m_162394_();
            int ground = context.f_226622_().m_223221_(centre.m_123341_(), centre.m_123343_(), projectStartToHeightmap.get(),
                    context.f_226629_(), context.f_226624_());
            pos = pos.m_7918_(0, ground + startPos.m_123342_() - box.m_162396_(), 0);
            box = element.m_214015_(templates, pos, rotation);
        }
        // The ground level delta is fixed at 0 here; Minecraft passes the element's own delta,
        // which is 1 unless an element overrides it.
        PoolElementStructurePiece start = new PoolElementStructurePiece(templates, element, pos, 0, rotation, box);
        List<PoolElementStructurePiece> pieces = new ArrayList<>();
        pieces.add(start);
        Optional<Registry<StructureTemplatePool>> pools = context.f_226621_() == null ? Optional.empty()
                : context.f_226621_().m_6632_(Registries.f_256948_);
        if (pools.isPresent() && maxDepth > 0) {
            // useExpansionHack is never read in this stub, unlike Minecraft's placement, which
            // reads it while placing children.
            grow(start, pieces, pools.get(), templates, random, maxDepth, maxDistanceFromCenter);
        }
        BlockPos centre = box.m_162394_();
        return Optional.of(new Structure.GenerationStub(new BlockPos(centre.m_123341_(), box.m_162396_(), centre.m_123343_()),
                builder -> pieces.forEach(builder::m_142679_)));
    }

    private record Open(PoolElementStructurePiece piece, int depth) {}

    private static void grow(PoolElementStructurePiece start, List<PoolElementStructurePiece> pieces, Registry<StructureTemplatePool> pools,
                             StructureTemplateManager templates, RandomSource random, int maxDepth, int maxDistance) {
        BlockPos centre = start.m_73547_().m_162394_();
        Deque<Open> open = new ArrayDeque<>();
        open.add(new Open(start, 0));
        while (!open.isEmpty()) {
            Open next = open.poll();
            // Pieces at maxDepth get no children here; Minecraft still tries the pool's fallback
            // elements at that depth, and after the main pool's elements at every other depth.
            if (next.depth() >= maxDepth) continue;
            PoolElementStructurePiece parent = next.piece();
            for (StructureTemplate.StructureBlockInfo jigsaw : parent.m_209918_().m_213638_(templates, parent.m_72646_(), parent.m_6830_(), random)) {
                CompoundTag tag = jigsaw.f_74677_();
                if (tag == null) continue;
                ResourceLocation poolId = ResourceLocation.m_135820_(tag.m_128461_("pool"));
                StructureTemplatePool pool = poolId == null ? null : pools.m_7745_(poolId);
                if (pool == null || pool.m_210585_() == 0) continue;
                String target = tag.m_128461_("target");
                Direction facing = JigsawBlock.m_54250_(jigsaw.f_74676_());
                BlockPos attach = jigsaw.f_74675_().m_121945_(facing);
                PoolElementStructurePiece child = attach(pool, target, facing, attach, parent, pieces, templates, random, centre, maxDistance);
                if (child != null) {
                    pieces.add(child);
                    open.add(new Open(child, next.depth() + 1));
                }
            }
        }
    }

    private static PoolElementStructurePiece attach(StructureTemplatePool pool, String target, Direction facing, BlockPos attach,
                                                    PoolElementStructurePiece parent, List<PoolElementStructurePiece> pieces,
                                                    StructureTemplateManager templates, RandomSource random, BlockPos centre, int maxDistance) {
        for (StructurePoolElement element : pool.m_227362_(random)) {
            List<Rotation> rotations = new ArrayList<>(List.of(Rotation.values()));
            // Rotating the list by a random offset allows only four of the possible orders;
            // Minecraft shuffles the rotations fully.
            java.util.Collections.rotate(rotations, random.m_188503_(rotations.size()));
            for (Rotation rotation : rotations) {
                for (StructureTemplate.StructureBlockInfo candidate : element.m_213638_(templates, BlockPos.f_121853_, rotation, random)) {
                    CompoundTag tag = candidate.f_74677_();
                    if (tag == null || !target.equals(tag.m_128461_("name"))) continue;
                    // Only the facing and name are matched here; Minecraft also requires the two
                    // jigsaws' top facings to agree unless the joint is rollable.
                    if (JigsawBlock.m_54250_(candidate.f_74676_()) != facing.m_122424_()) continue;
                    BlockPos rel = candidate.f_74675_();
                    // Children keep the height given by the parent's jigsaw; Minecraft moves
                    // terrain-matching children to the surface, which this stub skips.
                    BlockPos pos = attach.m_7918_(-rel.m_123341_(), -rel.m_123342_(), -rel.m_123343_());
                    BoundingBox box = element.m_214015_(templates, pos, rotation);
                    if (!near(box, centre, maxDistance) || overlaps(box, parent, pieces)) continue;
                    return new PoolElementStructurePiece(templates, element, pos, 0, rotation, box);
                }
            }
        }
        return null;
    }

    private static boolean near(BoundingBox box, BlockPos centre, int maxDistance) {
        return box.m_162395_() >= centre.m_123341_() - maxDistance && box.m_162399_() <= centre.m_123341_() + maxDistance
                && box.m_162398_() >= centre.m_123343_() - maxDistance && box.m_162401_() <= centre.m_123343_() + maxDistance;
    }

    private static boolean overlaps(BoundingBox box, PoolElementStructurePiece parent, List<PoolElementStructurePiece> pieces) {
        for (PoolElementStructurePiece piece : pieces) {
            if (piece != parent && piece.m_73547_().m_71049_(box)) return true;
        }
        return false;
    }
}
