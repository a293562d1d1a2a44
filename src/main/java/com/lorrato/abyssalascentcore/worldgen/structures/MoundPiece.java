/*
 * Fills rock around a set of structure bounding boxes so they sit inside a rounded mound. Each
 * chunk pass clips the piece's wide bounds to the chunk and measures each column's horizontal
 * distance to the nearest box. It then fills cells out to a noisy edge that flares at the foot and
 * changes shape near the top. Repair mode runs the same fill but overwrites the listed spoiled
 * blocks outside the boxes instead of filling empty cells. The box list, ground, margin, roughness
 * and seed are the whole saved state: writeShape writes them and the tag constructors read them
 * back, so the noise repeats after a reload.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraftforge.common.Tags;

public final class MoundPiece extends StructurePiece implements TerrainPiece {

    /**
     * Built from the single-tag constructor, so saved pieces reload with an empty prefix.
     */
    public static final StructurePieceType TYPE = (StructurePieceType.ContextlessType) MoundPiece::new;
    private static final int DEPTH = 64;
    private static final int HOLE = 10;
    /**
     * Sentinel returned by lowest when a column drops too far below ground; such columns get no
     * fill.
     */
    private static final int OPEN = Integer.MIN_VALUE;
    private static final int READ = 12;
    private static final int COVER_ABOVE = 4;
    public static final int FLARE = 8;
    private static final int FLARE_HEIGHT = 12;
    private static final int ROUND = 3;
    private static final int ROUND_HEIGHT = 4;
    private static final double DEEPSLATE_ABOVE = 0.56;

    private final List<BoundingBox> boxes;
    private final int ground;
    private final int margin;
    private final int roughness;
    private final long seed;

    public MoundPiece(List<BoundingBox> boxes, int ground, int margin, int roughness, long seed) {
        // The bounds must exist before super runs. reach widens the union of the boxes by margin,
        // roughness and FLARE on x and z, and spans ground-64 to ground+160 in height.
        super(TYPE, 0, reach(boxes, ground, margin + roughness + FLARE));
        this.boxes = boxes;
        this.ground = ground;
        this.margin = margin;
        this.roughness = roughness;
        this.seed = seed;
    }

    public MoundPiece(CompoundTag tag) {
        this(tag, "");
    }

    /**
     * With a non-empty prefix the fields live in a nested compound of that name. boundsOf parses
     * the same data again because super must be called first.
     */
    public MoundPiece(CompoundTag tag, String prefix) {
        super(TYPE, 0, boundsOf(tag, prefix));
        tag = prefixed(tag, prefix);
        int[] flat = tag.m_128465_("Boxes");
        this.boxes = new ArrayList<>();
        // Each box is six ints, in the order writeShape writes them; a trailing partial group is
        // dropped.
        for (int i = 0; i + 5 < flat.length; i += 6) {
            boxes.add(new BoundingBox(flat[i], flat[i + 1], flat[i + 2], flat[i + 3], flat[i + 4], flat[i + 5]));
        }
        this.ground = tag.m_128451_("Ground");
        this.margin = tag.m_128451_("Margin");
        this.roughness = tag.m_128451_("Roughness");
        this.seed = tag.m_128454_("Seed");
    }

    private static CompoundTag prefixed(CompoundTag tag, String prefix) {
        return prefix.isEmpty() ? tag : tag.m_128469_(prefix);
    }

    private static BoundingBox boundsOf(CompoundTag tag, String prefix) {
        CompoundTag own = prefixed(tag, prefix);
        int[] flat = own.m_128465_("Boxes");
        List<BoundingBox> boxes = new ArrayList<>();
        for (int i = 0; i + 5 < flat.length; i += 6) {
            boxes.add(new BoundingBox(flat[i], flat[i + 1], flat[i + 2], flat[i + 3], flat[i + 4], flat[i + 5]));
        }
        return reach(boxes, own.m_128451_("Ground"), own.m_128451_("Margin") + own.m_128451_("Roughness") + FLARE);
    }

    /**
     * An empty box list leaves the union Optional empty, so orElseThrow throws and no piece can be
     * built without boxes.
     */
    private static BoundingBox reach(List<BoundingBox> boxes, int ground, int out) {
        BoundingBox all = BoundingBox.m_162388_(boxes).orElseThrow();
        return new BoundingBox(all.m_162395_() - out, ground - DEPTH, all.m_162398_() - out,
                all.m_162399_() + out, ground + 160, all.m_162401_() + out);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        writeShape(tag);
    }

    /**
     * Flattens each box into six consecutive ints so the whole list fits in one int array tag.
     */
    public void writeShape(CompoundTag tag) {
        int[] flat = new int[boxes.size() * 6];
        for (int i = 0; i < boxes.size(); i++) {
            BoundingBox b = boxes.get(i);
            System.arraycopy(new int[]{b.m_162395_(), b.m_162396_(), b.m_162398_(),
                    b.m_162399_(), b.m_162400_(), b.m_162401_()}, 0, flat, i * 6, 6);
        }
        tag.m_128385_("Boxes", flat);
        tag.m_128405_("Ground", ground);
        tag.m_128405_("Margin", margin);
        tag.m_128405_("Roughness", roughness);
        tag.m_128356_("Seed", seed);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        fill(level, chunkBox, false);
    }

    /**
     * Reruns the fill in repair mode over the given chunk box.
     */
    public void repair(WorldGenLevel level, BoundingBox chunkBox) {
        fill(level, chunkBox, true);
    }

    /**
     * States the repair pass may overwrite: the listed blocks and anything in the ore tag.
     */
    private static boolean spoiled(BlockState state) {
        return state.m_60713_(Blocks.f_50122_) || state.m_60713_(Blocks.f_50228_)
                || state.m_60713_(Blocks.f_50334_) || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50493_) || state.m_60713_(Blocks.f_50546_)
                || state.m_60713_(Blocks.f_152496_) || state.m_204336_(Tags.Blocks.ORES);
    }

    private boolean inBoxes(int x, int y, int z) {
        for (BoundingBox b : boxes) {
            if (b.m_260866_(x, y, z)) return true;
        }
        return false;
    }

    /**
     * The column loop covers only the overlap of this piece's bounds and the chunk box, while rock
     * sampling reads up to READ blocks past the chunk.
     */
    private void fill(WorldGenLevel level, BoundingBox chunkBox, boolean repair) {
        BoundingBox box = m_73547_();
        // The sampling region is the chunk box widened by READ (12) on x and z, with the same
        // height; it is handed to LayerRock.near.
        BoundingBox region = new BoundingBox(chunkBox.m_162395_() - READ, chunkBox.m_162396_(),
                chunkBox.m_162398_() - READ, chunkBox.m_162399_() + READ,
                chunkBox.m_162400_(), chunkBox.m_162401_() + READ);
        Map<Long, BlockState> chosen = new HashMap<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = Math.max(box.m_162395_(), chunkBox.m_162395_());
             x <= Math.min(box.m_162399_(), chunkBox.m_162399_()); x++) {
            for (int z = Math.max(box.m_162398_(), chunkBox.m_162398_());
                 z <= Math.min(box.m_162401_(), chunkBox.m_162401_()); z++) {
                double out = distance(x, z);
                // Columns beyond margin + roughness + FLARE are skipped before any world reads.
                if (out > margin + roughness + FLARE) continue;
                int surface = Math.min(level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z),
                        level.m_151558_() - 1);
                // The roof test starts four blocks above the highest box top, the same height that
                // caps unroofed columns on the next line.
                boolean roofed = roofed(level, pos, x, structureTop() + COVER_ABOVE, z);
                int top = roofed ? surface : Math.min(surface, structureTop() + COVER_ABOVE);
                // A normal fill starts where lowest finds support under ground. Repair scans from
                // ground-64, or from the level minimum if that is higher, so it reaches every
                // spoiled block in that span.
                int low = repair ? Math.max(level.m_141937_(), ground - DEPTH) : lowest(level, pos, x, z);
                if (low == OPEN) continue;
                for (int y = low; y <= top; y++) {
                    // The edge varies with y, so the cutoff is checked per cell; this produces the
                    // flared foot and the shaped top.
                    if (out > edge(x, y, z, top, roofed)) continue;
                    BlockState present = level.m_8055_(pos.m_122178_(x, y, z));
                    // Normal mode only fills cells whose state passes m_60795_. Repair mode only
                    // replaces spoiled states outside every box, which leaves the structure's own
                    // blocks alone.
                    if (repair ? !(spoiled(present) && !inBoxes(x, y, z)) : !present.m_60795_()) continue;
                    // Sampled rock is cached per 4x4x4 cell, packed into one long key.
                    long key = (((long) (x >> 2) & 0x3FFFFFF) << 38) | (((long) (z >> 2) & 0x3FFFFFF) << 12)
                            | ((y >> 2) & 0xFFF);
                    // Rock is sampled once per 4x4x4 cell. For example, x=9, y=5, z=-3 maps to
                    // cell (2, 1, -1), and the 26-bit masks keep negative cell coordinates in
                    // their own bit fields.
                    BlockState sampled = chosen.get(key);
                    if (sampled == null) {
                        sampled = LayerRock.near(level, region, x, y, z);
                        // A null sample is cached as a non-null state so that cell is never
                        // sampled twice.
                        chosen.put(key, sampled == null ? Blocks.f_50016_.m_49966_() : sampled);
                    }
                    // Samples passing m_60795_ reach pick as null.
                    if (sampled != null && sampled.m_60795_()) sampled = null;
                    // The chance grows from 0.3 at the box edge to 1 at margin blocks out. For
                    // example, margin 6 and out 3 give 0.3 + 0.7*0.5 = 0.65.
                    double chance = Math.min(1.0, 0.3 + 0.7 * out / Math.max(1, margin));
                    BlockState rock = LayerRock.pick(level, pos, sampled, chance, fine(x, y, z));
                    // A wander sample at offset, stretched coordinates above 0.56 swaps the picked
                    // rock for f_152550_, giving patches that don't depend on the sampled rock.
                    if (!rock.m_60713_(Blocks.f_152550_) && wander((x * 2) + 7, y, z * 2 - 3) > DEEPSLATE_ABOVE) {
                        rock = Blocks.f_152550_.m_49966_();
                    }
                    level.m_7731_(pos, rock, 2);
                }
            }
        }
    }

    /**
     * True when the column's distance to the boxes is within the unroofed edge at that height.
     */
    public boolean holds(int x, int y, int z) {
        return distance(x, z) <= edge(x, y, z, Integer.MAX_VALUE, false);
    }

    /**
     * The reach is margin shifted by up to ±roughness of wander noise, plus the foot flare, plus
     * the top adjustment.
     */
    private double edge(int x, int y, int z, int top, boolean roofed) {
        double reach = margin + roughness * (2.0 * wander(x, y, z) - 1.0);
        // The foot flare fades quadratically from FLARE at ground to zero at ground+12. For
        // example, y=ground+6 gives foot 0.5 and adds 8*0.25 = 2. Below ground, foot exceeds 1 and
        // the flare keeps growing.
        double foot = Math.max(0.0, 1.0 - (y - ground) / (double) FLARE_HEIGHT);
        reach += FLARE * foot * foot;
        // Within COVER_ABOVE blocks of an unroofed top, the reach shrinks by up to ROUND. For
        // example, y=top-1 gives near 0.75 and subtracts 2.25. Roofed columns instead widen by up
        // to FLARE over their last READ blocks.
        double toTop = (top - y) / (double) (roofed ? READ : COVER_ABOVE);
        if (toTop < 1.0) {
            double near = 1.0 - Math.max(0.0, toTop);
            reach += roofed ? FLARE * near * near : -ROUND * near;
        }
        return reach;
    }

    /**
     * Scans up to m_151558_ and returns false when a cell passing m_60795_ lies above one that
     * doesn't, or when every cell passes it, so only cells failing it from the first such one up
     * to the top count as a roof.
     */
    private static boolean roofed(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int y, int z) {
        boolean solid = false;
        for (int h = y + 1; h < level.m_151558_(); h++) {
            if (level.m_8055_(pos.m_122178_(x, h, z)).m_60795_()) {
                if (solid) return false;
            } else {
                solid = true;
            }
        }
        return solid;
    }

    /**
     * Walks down from ground through cells passing m_60795_, at most 64 blocks and never below one
     * above the level minimum.
     */
    private int lowest(WorldGenLevel level, BlockPos.MutableBlockPos pos, int x, int z) {
        int y = ground;
        int stop = Math.max(level.m_141937_() + 1, ground - DEPTH);
        while (y > stop && level.m_8055_(pos.m_122178_(x, y - 1, z)).m_60795_()) y--;
        // A drop of more than HOLE (10) cells gives OPEN; otherwise the result is the cell that
        // stopped the walk. For example, ground 70 with cells 69 to 63 passing m_60795_ stops at
        // y=63, a drop of 7, and returns 62.
        return (ground - y) > HOLE ? OPEN : y - 1;
    }

    private int structureTop() {
        int top = Integer.MIN_VALUE;
        for (BoundingBox b : boxes) top = Math.max(top, b.m_162400_());
        return top;
    }

    /**
     * The horizontal Euclidean distance to the nearest box is zero inside any box's x-z footprint.
     * For example, a box over x and z 0..10 and the point (13, 14) give dx 3, dz 4 and a distance
     * of 5.
     */
    private double distance(int x, int z) {
        double best = Double.MAX_VALUE;
        for (BoundingBox b : boxes) {
            double dx = Math.max(Math.max(b.m_162395_() - x, 0), x - b.m_162399_());
            double dz = Math.max(Math.max(b.m_162398_() - z, 0), z - b.m_162401_());
            best = Math.min(best, Math.sqrt(dx * dx + dz * dz));
        }
        return best;
    }

    /**
     * A hash of the seed and the 2x2x2 cell, mixed and scaled from its top 53 bits into [0, 1), is
     * blended 65/35 with wander.
     */
    private double fine(int x, int y, int z) {
        long h = seed ^ ((x >> 1) * -7046029254386353131L) ^ ((y >> 1) * -4417276706812531889L)
                ^ ((z >> 1) * 1609587929392839161L);
        h ^= h >>> 31; h *= -4658895280553007687L; h ^= h >>> 29;
        double patch = (h >>> 11) * (1.0 / (1L << 53));
        return Math.max(0.0, Math.min(1.0, 0.65 * patch + 0.35 * wander(x, y, z)));
    }

    /**
     * Smooth trig noise, phased by the seed's low ten bits. The three terms sum to at most 2 in
     * size, so v/4 + 0.5 already lies in [0, 1].
     */
    private double wander(int x, int y, int z) {
        double p = (seed & 1023) * 0.01;
        double v = Math.sin(x * 0.13 + p) * Math.cos(z * 0.11 - p)
                + 0.6 * Math.sin(y * 0.19 + x * 0.07 + 2 * p) * Math.cos(z * 0.17 + y * 0.05)
                + 0.4 * Math.sin((x + z) * 0.29 + y * 0.13);
        return Math.max(0.0, Math.min(1.0, 0.5 + v / 4.0));
    }
}
