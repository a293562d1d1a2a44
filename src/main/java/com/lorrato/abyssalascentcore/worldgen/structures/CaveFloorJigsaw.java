/*
 * Moves a layout built by an inner jigsaw structure so that it sits on a suitable cave floor, or
 * lies buried below one, and then adds pieces that shape the terrain around it. Generation first
 * asks the inner structure for its pieces. It then slides them horizontally to spots on rings
 * around the start. At each spot, judge picks a floor from nearby noise columns, tests the spot
 * with suits and may score it with flatness. place then shifts the pieces to the chosen height and
 * adds clearing, carve, foundation, mound and doorway pieces. All sampling reads noise columns
 * through a per-thread cache that lasts for one generation call.
 */
package com.lorrato.abyssalascentcore.worldgen.structures;

import com.lorrato.abyssalascentcore.worldgen.feature.CellLakeFeature;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Places a jigsaw structure on a cave floor, optionally clearing, carving,
 * filling and covering the rock around it, or burying it below the floor.
 */
public final class CaveFloorJigsaw extends Structure {

    /**
     * Unwraps the jigsaw structure's codec into its map form, so the inner structure's fields are
     * read from the same object as this structure's own fields instead of from a nested one.
     */
    private static final MapCodec<JigsawStructure> JIGSAW =
            ((MapCodec.MapCodecCodec<JigsawStructure>) JigsawStructure.f_227604_).codec();

    /** Fill depth for {@link Finish#fill()}: {@code false}, {@code true} or an explicit depth. */
    private static final Codec<Integer> FILL = Codec.either(Codec.BOOL, Codec.intRange(1, CaveFloorJigsaw.FILL_DEPTH))
            .xmap(either -> either.map(on -> on ? CaveFloorJigsaw.FILL_DEPTH : 0, depth -> depth),
                    depth -> depth == 0 ? Either.<Boolean, Integer>left(false) : Either.<Boolean, Integer>right(depth));

    /**
     * The inner jigsaw's fields and those of Finish are merged in as map codecs, so everything is
     * read from one flat object. The Finish getter rebuilds a Finish from the stored fields.
     * Absent options take the listed defaults, so a bare jigsaw definition places on a random
     * floor with 12 blocks of headroom.
     */
    public static final Codec<CaveFloorJigsaw> CODEC = RecordCodecBuilder.<CaveFloorJigsaw>mapCodec(instance ->
            instance.group(
                    JIGSAW.forGetter(structure -> structure.inner),
                    Codec.INT.optionalFieldOf("min_headroom", 12).forGetter(structure -> structure.minHeadroom),
                    Codec.INT.optionalFieldOf("max_floor_spread", 6).forGetter(structure -> structure.maxFloorSpread),
                    Codec.INT.optionalFieldOf("y_offset", 0).forGetter(structure -> structure.yOffset),
                    Codec.BOOL.optionalFieldOf("lowest_floor", false).forGetter(structure -> structure.lowestFloor),
                    Clearing.CODEC.optionalFieldOf("clearing").forGetter(structure -> structure.clearing),
                    Codec.BOOL.optionalFieldOf("foundation", false).forGetter(structure -> structure.foundation),
                    Codec.BOOL.optionalFieldOf("most_open_floor", false).forGetter(structure -> structure.mostOpenFloor),
                    Codec.BOOL.optionalFieldOf("start_on_floor", false).forGetter(structure -> structure.startOnFloor),
                    Carve.CODEC.optionalFieldOf("carve").forGetter(structure -> structure.carve),
                    Codec.intRange(-16, 64).optionalFieldOf("buried").forGetter(structure -> structure.buried),
                    Codec.BOOL.optionalFieldOf("avoid_fluids", false).forGetter(structure -> structure.avoidFluids),
                    Codec.intRange(0, 32).optionalFieldOf("search_radius", 0).forGetter(structure -> structure.searchRadius),
                    Codec.INT.optionalFieldOf("max_top").forGetter(structure -> structure.maxTop),
                    Finish.CODEC.forGetter(structure -> new Finish(
                            structure.fillDepth, structure.preferFlat, structure.mold,
                            structure.doorways, structure.cover))
            ).apply(instance, CaveFloorJigsaw::new)).codec();

    /**
     * Returned as this structure's type, so definitions are read and written through CODEC.
     */
    public static final StructureType<CaveFloorJigsaw> TYPE = () -> CODEC;

    /** Step between floor-spread samples. */
    private static final int SAMPLE_STEP = 10;

    /**
     * Pitch of the sample grid in grid(). Sample lines fall on world coordinates divisible by 8,
     * not on offsets from the box corner.
     */
    private static final int GRID = 8;
    /** Clear distance kept from lakes. */
    private static final int LAKE_GAP = 6;
    /** Candidate ground columns, nearest first. */
    private static final int[][] NEARBY = {{0, 0}, {12, 0}, {-12, 0}, {0, 12}, {0, -12}};
    /** A carved room keeps rock this thick below the roof above it. */
    private static final int ROOF_ROCK = 4;
    /** No fluid within this many blocks above the base. */
    private static final int WET_HEIGHT = 4;

    /** Noise columns sampled during one placement, each computed once. */
    private static final ThreadLocal<Map<Long, NoiseColumn>> COLUMNS = ThreadLocal.withInitial(HashMap::new);

    /** How far (blocks) beyond the start chunk the structure may reach. */
    private static final int REFERENCE_REACH = 128;
    /** Ring spacing of the spot search. */
    private static final int SEARCH_STEP = 16;

    /** Fill depth used when {@code fill_ground} is {@code true}. */
    private static final int FILL_DEPTH = 48;

    /** How far above and below the ground a floor is searched for when judging flatness; also the cost of a column with none. */
    private static final int FLAT_REACH = 12;
    /** Openness credit per level of vertical space above the pad. */
    private static final double OPEN_WEIGHT = 4.0;
    /** A score this high stops the search. */
    private static final double PERFECT = 3.75;

    /**
     * The eight compass steps, orthogonal and diagonal, which spots() multiplies by each ring
     * radius.
     */
    private static final int[][] WAYS = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};

    /**
     * Produces the raw layout, and its settings are copied into this structure's own.
     */
    private final JigsawStructure inner;
    private final int minHeadroom;
    /**
     * How far a nearby floor may lie from ground in uneven. Only plain layouts without a clearing
     * use it.
     */
    private final int maxFloorSpread;
    /**
     * Added to the chosen floor to give the base that the pieces' bottom moves to. Also added to
     * the height used for headroom and flatness.
     */
    private final int yOffset;
    private final boolean lowestFloor;
    private final Optional<Clearing> clearing;
    private final boolean foundation;
    private final boolean mostOpenFloor;
    private final boolean startOnFloor;
    private final Optional<Carve> carve;
    /**
     * When present, floor tests are skipped and the layout is shifted under the chosen floor. A
     * positive value sinks the top that many blocks below it; a negative value leaves the top that
     * far above a typical floor.
     */
    private final Optional<Integer> buried;
    private final boolean avoidFluids;
    private final int searchRadius;
    /**
     * Read only for buried placement. It caps the top Y after the shift and rejects layouts too
     * tall to fit above lowestAllowed.
     */
    private final Optional<Integer> maxTop;
    /**
     * 0 means no fill. When positive, it is also the depth groundUnder searches for solid ground;
     * otherwise that depth is 8.
     */
    private final int fillDepth;
    private final boolean preferFlat;
    /**
     * Read only when foundation is on, and it also widens the area that suits checks.
     */
    private final int mold;
    private final List<Doorway> doorways;
    private final Optional<Cover> cover;

    public CaveFloorJigsaw(
            JigsawStructure inner,
            int minHeadroom,
            int maxFloorSpread,
            int yOffset,
            boolean lowestFloor,
            Optional<Clearing> clearing,
            boolean foundation,
            boolean mostOpenFloor,
            boolean startOnFloor,
            Optional<Carve> carve,
            Optional<Integer> buried,
            boolean avoidFluids,
            int searchRadius,
            Optional<Integer> maxTop,
            Finish finish) {
        // Reuses the inner structure's four settings values, so this structure carries the same
        // settings as the jigsaw it wraps.
        super(new Structure.StructureSettings(
                inner.m_226559_(),
                inner.m_226612_(),
                inner.m_226619_(),
                inner.m_226620_()));

        // Finish only groups codec fields. Its parts are stored unpacked here and regrouped by the
        // codec getter.
        this.preferFlat = finish.preferFlat();
        this.mold = finish.mold();
        this.fillDepth = finish.fill();
        this.doorways = finish.doorways();
        this.cover = finish.cover();

        this.searchRadius = searchRadius;
        this.maxTop = maxTop;
        this.carve = carve;
        this.buried = buried;
        this.avoidFluids = avoidFluids;
        this.foundation = foundation;
        this.startOnFloor = startOnFloor;
        this.mostOpenFloor = mostOpenFloor;
        this.lowestFloor = lowestFloor;
        this.clearing = clearing;
        this.inner = inner;
        this.minHeadroom = minHeadroom;
        this.maxFloorSpread = maxFloorSpread;
        this.yOffset = yOffset;
    }

    @Override
    protected Optional<GenerationStub> m_214086_(GenerationContext context) {
        // The finally clause also runs when generation throws, so a failed attempt leaves no
        // columns behind for the next structure on this thread.
        try {
            // An absent stub from the inner jigsaw, or no acceptable spot, yields no structure.
            return inner.m_214086_(context).flatMap(stub -> placeBest(context, stub));
        } finally {
            // Do not keep sampled columns past this structure.
            COLUMNS.get().clear();
        }
    }

    /** Try spots around the start; keep the best-scoring one, stopping at the first unless flatness is preferred and not yet perfect. */
    private Optional<GenerationStub> placeBest(GenerationContext context, GenerationStub stub) {
        // The jigsaw's own start position. All spot offsets are relative to it, and only its X and
        // Z matter until the ground is set.
        BlockPos start = stub.f_226669_();
        StructurePiecesBuilder pieces = stub.m_226677_();
        // An empty layout has nothing to place.
        if (pieces.m_192797_()) {
            return Optional.empty();
        }

        // Running horizontal offset already applied to the pieces. Each move therefore shifts only
        // by the difference to the next spot, not from the origin.
        int movedX = 0;
        int movedZ = 0;
        int[] bestSpot = null;
        Spot best = null;

        for (int[] spot : spots()) {
            movePieces(pieces, spot[0] - movedX, spot[1] - movedZ);
            movedX = spot[0];
            movedZ = spot[1];

            Optional<Spot> found = judge(context, pieces, start.m_7918_(spot[0], 0, spot[1]));
            // A tie keeps the earlier spot because only a strictly higher score replaces the best.
            // Without preferFlat every score is 0, so the first acceptable spot wins.
            if (found.isEmpty() || (best != null && found.get().score() <= best.score())) {
                continue;
            }
            best = found.get();
            bestSpot = spot;
            // Example: with preferFlat, a spot scoring 3.8 ends the search, while one scoring 3.5
            // is kept and the rings continue.
            if (!preferFlat || best.score() >= PERFECT) {
                break;
            }
        }

        if (best == null) {
            return Optional.empty();
        }
        // The pieces still sit at the last spot tried, so they are moved by the difference back to
        // the best one before placing.
        movePieces(pieces, bestSpot[0] - movedX, bestSpot[1] - movedZ);
        return Optional.of(place(context, pieces, start.m_7918_(bestSpot[0], 0, bestSpot[1]), best));
    }

    /** Where to try: the start, then successive rings outward. */
    private List<int[]> spots() {
        // Example: a search radius of 32 gives rings at 16 and 32, so 1 + 2 × 8 = 17 spots. A
        // radius below 16 leaves only the start.
        List<int[]> spots = new ArrayList<>();
        spots.add(new int[]{0, 0});
        for (int ring = SEARCH_STEP; ring <= searchRadius; ring += SEARCH_STEP) {
            for (int[] way : WAYS) {
                spots.add(new int[]{way[0] * ring, way[1] * ring});
            }
        }
        return spots;
    }

    /**
     * The move is relative, so callers must track the total applied; a zero offset is skipped.
     */
    private static void movePieces(StructurePiecesBuilder pieces, int dx, int dz) {
        if (dx != 0 || dz != 0) {
            pieces.m_192780_().f_192741_().forEach(piece -> piece.m_6324_(dx, 0, dz));
        }
    }

    private Optional<Spot> judge(GenerationContext context, StructurePiecesBuilder pieces, BlockPos start) {
        // Box of the pieces at their current horizontal spot and their original height.
        BoundingBox laid = pieces.m_192798_();
        // For a buried layout with a cap, rejects the spot when the laid box is taller than maxTop
        // - lowestAllowed + 1, the number of Y levels from the lowest allowed Y up to the cap,
        // because no shift could fit it.
        if (buried.isPresent() && maxTop.isPresent()
                && laid.m_71057_() > maxTop.get() - lowestAllowed(context) + 1) {
            return Optional.empty();
        }

        // With startOnFloor, the first piece's bottom rests on the floor and lower pieces may
        // reach below it. Otherwise the lowest of all pieces rests on it.
        int bottom = startOnFloor
                ? pieces.m_192780_().f_192741_().get(0).m_73547_().m_162396_()
                : laid.m_162396_();
        // Headroom the layout needs above its floor; buried layouts need only minHeadroom.
        // Example: a box from Y 40 to 55 with yOffset -1 needs 14.
        int height = buried.isPresent() ? 0 : laid.m_162400_() - bottom + yOffset;

        List<Integer> floors = List.of();
        NoiseColumn column = null;
        // Tries the start column, then columns 12 blocks away on each axis, and uses the first
        // with any usable floor. column keeps that column for mostOpen.
        for (int[] offset : NEARBY) {
            column = column(context, start.m_123341_() + offset[0], start.m_123343_() + offset[1]);
            floors = usableFloors(context, column, height);
            if (!floors.isEmpty()) {
                break;
            }
        }
        if (floors.isEmpty()) {
            return Optional.empty();
        }

        // floors is in ascending order, so index 0 is the lowest. The random choice draws from the
        // generation random.
        int ground = lowestFloor ? floors.get(0)
                : mostOpenFloor ? mostOpen(context, column, floors)
                        : floors.get(context.f_226626_().m_188503_(floors.size()));

        // Buried spots are neither tested nor scored here; place works out their depth.
        if (buried.isPresent()) {
            return Optional.of(new Spot(ground, bottom, 0));
        }

        // Moves the pieces so their bottom sits on base, tests them, then moves them back so that
        // every spot starts from the same height.
        int base = ground + yOffset;
        pieces.m_192781_(base - bottom);
        BoundingBox built = pieces.m_192798_();
        boolean suits = suits(context, built, base, ground);
        // Flatness is computed only for a spot that suits and only when preferFlat is on. A spot
        // that fails suits is dropped whatever its score.
        double score = suits && preferFlat ? flatness(context, built, ground, height) : 0;
        pieces.m_192781_(bottom - base);

        return suits ? Optional.of(new Spot(ground, bottom, score)) : Optional.empty();
    }

    /** Lowest Y a buried structure may reach: four above the world's minimum. */
    private static int lowestAllowed(GenerationContext context) {
        // Example: in a world whose minimum Y is -64, buried layouts may reach down to -60.
        return context.f_226629_().m_141937_() + 4;
    }

    /**
     * Average flatness over the box: for each sample column, the open space
     * above its nearest floor relative to {@code height}, minus that floor's
     * distance from {@code ground}; a column with no floor nearby costs a
     * fixed penalty.
     */
    private static double flatness(GenerationContext context, BoundingBox box, int ground, int height) {
        // grid always returns at least one line, so samples is never zero at the final division.
        int samples = 0;
        double total = 0;
        int top = context.f_226629_().m_151558_();

        for (int x : grid(box.m_162395_(), box.m_162399_())) {
            for (int z : grid(box.m_162398_(), box.m_162401_())) {
                samples++;
                NoiseColumn column = column(context, x, z);
                int floor = nearestFloor(context, column, ground);
                // Having no floor within FLAT_REACH costs 12, the same as a floor 12 blocks off
                // with no open space.
                if (floor == Integer.MIN_VALUE) {
                    total -= FLAT_REACH;
                    continue;
                }
                // Openness: the air standing above this column's floor, up to height.
                int air = floor;
                // Counting stops at height, so a column's openness tops out at OPEN_WEIGHT.
                while (air < top && air - floor < height && column.m_183556_(air).m_60795_()) {
                    air++;
                }
                // Example: with height 10, a floor one above ground with 10 air scores 4 × 10 / 10
                // - 1 = 3. A fully open column exactly at ground scores 4, so PERFECT needs nearly
                // every column open and level.
                total += OPEN_WEIGHT * (air - floor) / Math.max(1, height)
                        - Math.abs(floor - ground);
            }
        }
        return total / samples;
    }

    /**
     * Searches outward from ground and checks below before above at each step, so at equal
     * distance the lower floor is returned. Integer.MIN_VALUE marks that none lies within
     * FLAT_REACH.
     */
    private static int nearestFloor(GenerationContext context, NoiseColumn column, int ground) {
        // Starting one above the minimum keeps y - 1 inside the world.
        int bottom = context.f_226629_().m_141937_() + 1;
        int top = context.f_226629_().m_151558_() - 1;
        for (int step = 0; step <= FLAT_REACH; step++) {
            for (int y : new int[]{ground - step, ground + step}) {
                if (y >= bottom && y <= top && column.m_183556_(y).m_60795_()
                        && !column.m_183556_(y - 1).m_60795_()) {
                    return y;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    private GenerationStub place(
            GenerationContext context,
            StructurePiecesBuilder pieces,
            BlockPos start,
            Spot spot) {
        int ground = spot.ground();
        int bottom = spot.bottom();

        // Buried layouts get no extra pieces; only the vertical shift is applied.
        if (buried.isPresent()) {
            // A negative depth buries relative to the typical floor under the
            // structure rather than the chosen one.
            int surface = buried.get() < 0 ? typicalFloor(context, pieces.m_192798_(), ground) : ground;
            // The pieces are still at their laid height, so the shift computed from their box is
            // applied once.
            pieces.m_192781_(buriedShift(context, pieces.m_192798_(), surface));
            return new GenerationStub(start.m_175288_(ground), Either.right(pieces));
        }

        // Repeats the move that judge made and undid, this time for good.
        int base = ground + yOffset;
        pieces.m_192781_(base - bottom);

        BoundingBox built = pieces.m_192798_();
        // With from_base, the clearing starts at base, which differs from the floor whenever
        // yOffset is not zero.
        int clearFloor = clearing.isPresent() && clearing.get().fromBase() ? base : ground;
        // Captured before extra pieces are added, so the carve, mound and foundation shape around
        // the jigsaw pieces alone, and the start piece is still first.
        List<BoundingBox> own = boxes(pieces);
        StructurePiece startPiece = pieces.m_192780_().f_192741_().get(0);
        // One seed drawn from the generation random is shared by all added pieces.
        long seed = context.f_226626_().m_188505_();

        // Each withFirst returns a new builder with the piece at the front. The final order is
        // mound, carve, clearing, the jigsaw pieces, then foundation and doorways at the end.
        if (clearing.isPresent()) {
            pieces = withFirst(pieces, clearing(built, clearFloor, clearing.get(), seed));
        }
        if (carve.isPresent()) {
            pieces = withFirst(pieces, new StructureCarvePiece(
                    own, base,
                    carve.get().margin(),
                    seed,
                    carve.get().top().map(Block::m_49966_).orElse(null),
                    carve.get().flat()));
        }
        if (foundation) {
            // The foundation box spans the built footprint but never starts below base.
            BoundingBox above = new BoundingBox(
                    built.m_162395_(),
                    Math.max(built.m_162396_(), base),
                    built.m_162398_(),
                    built.m_162399_(),
                    built.m_162400_(),
                    built.m_162401_());
            // A flattened carve also levels the foundation and caps it with the carve's top block.
            boolean level = carve.isPresent() && carve.get().flat() > 0;
            BlockState cap = level ? carve.get().top().map(Block::m_49966_).orElse(null) : null;
            // With neither fill nor mold, the plain foundation is used. Otherwise the depth is
            // fillDepth, or 8 without fill, and the boolean passed says whether fillDepth is
            // positive.
            pieces.m_142679_(fillDepth <= 0 && mold <= 0
                    ? new FoundationPiece(above)
                    : new FoundationPiece(above, fillDepth > 0 ? fillDepth : 8, fillDepth > 0,
                            own, mold, level, cap, seed));
        }
        MoundPiece mound = null;
        if (cover.isPresent()) {
            mound = new MoundPiece(own, base, cover.get().margin(), cover.get().roughness(), seed);
            pieces = withFirst(pieces, mound);
        }
        // How far doorways may cut through the mound: its margin plus roughness plus 8, or 0
        // without cover. Example: the default cover of 10 and 6 gives 24.
        int reach = cover.map(c -> c.margin() + c.roughness() + 8).orElse(0);
        int index = 0;
        // Doorways whose piece is not found are skipped. index counts only placed doorways, so
        // each placed doorway gets a distinct seed.
        for (Doorway door : doorways) {
            PoolElementStructurePiece target = pieceFor(pieces, startPiece, door);
            if (target != null) {
                pieces.m_142679_(doorwayPiece(target, door, base, reach, seed + 31L * index++, mound));
            }
        }
        // The stub's position is the start column at the chosen floor level, not at the shifted
        // base.
        return new GenerationStub(start.m_175288_(ground), Either.right(pieces));
    }

    /** The piece a doorway belongs to: an empty piece name means the structure's start piece. */
    private static PoolElementStructurePiece pieceFor(StructurePiecesBuilder pieces, StructurePiece start, Doorway door) {
        // Null when the start piece is not a pool piece.
        if (door.piece().isEmpty()) {
            return start instanceof PoolElementStructurePiece template ? template : null;
        }
        for (StructurePiece piece : pieces.m_192780_().f_192741_()) {
            // Matches on a substring of the element's text followed by a closing bracket, so the
            // first pool piece in order whose text contains it wins.
            if (piece instanceof PoolElementStructurePiece template
                    && template.m_209918_().toString().contains(door.piece().get() + "]")) {
                return template;
            }
        }
        return null;
    }

    private static DoorwayPiece doorwayPiece(PoolElementStructurePiece start, Doorway door,
            int ground, int rockReach, long seed, MoundPiece rock) {
        // Settings carrying the piece's rotation turn the doorway's template coordinates the way
        // the piece is turned, before they are offset by the piece's position.
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(start.m_6830_());
        BlockPos a = StructureTemplate.m_74563_(settings, door.from()).m_121955_(start.m_72646_());
        BlockPos b = StructureTemplate.m_74563_(settings, door.to()).m_121955_(start.m_72646_());
        // The cut spans both corners whichever order they are given in.
        BoundingBox cut = BoundingBox.m_162375_(a, b);
        Direction outward = start.m_6830_().m_55954_(door.outward());
        return new DoorwayPiece(cut, outward, door.length(), ground, rockReach, seed, rock);
    }

    /**
     * Whether the built box fits here: within reference reach, dry when fluids
     * are avoided, on solid ground (carved or covered) or even ground (plain),
     * and clear of lakes.
     */
    private boolean suits(GenerationContext context, BoundingBox built, int base, int ground) {
        // Widens the tested area by whatever reaches furthest sideways: the carve margin plus 2,
        // the mold when foundation is on, and the cover's margin plus roughness plus 8. Example:
        // carve margin 4 with the default cover gives max(6, 24) = 24.
        int round = Math.max(carve.map(c -> c.margin() + 2).orElse(0), foundation ? mold : 0);
        round = Math.max(round, cover.map(c -> c.margin() + c.roughness() + 8).orElse(0));
        BoundingBox reach = new BoundingBox(
                built.m_162395_() - round, built.m_162396_(), built.m_162398_() - round,
                built.m_162399_() + round, built.m_162400_(), built.m_162401_() + round);
        if (beyondReferences(context, reach)) {
            return false;
        }
        // A carved layout must be dry up to 3 above its top. Otherwise only the first WET_HEIGHT
        // levels above base are checked.
        int wetTop = carve.isPresent() ? built.m_162400_() + 3 : base + WET_HEIGHT;
        if (avoidFluids && wet(context, reach, base, wetTop)) {
            return false;
        }
        // Carved or covered layouts only need solid ground under base. Plain ones need nearby
        // floors across the box, unless a clearing will open the area.
        if (carve.isPresent() || cover.isPresent()) {
            if (holed(context, built, base)) {
                return false;
            }
        } else if (clearing.isEmpty() && uneven(context, built, ground)) {
            return false;
        }
        int clearFloor = clearing.isPresent() && clearing.get().fromBase() ? base : ground;
        // Lake distance is measured against the space the layout will take up: the clearing, the
        // carve grown by its margin, or the pieces themselves.
        BoundingBox space = clearing.isPresent()
                ? clearingBox(built, clearFloor, clearing.get())
                : carve.isPresent()
                        ? built.m_191961_(carve.get().margin())
                        : built;
        return !onLake(context, space, ground);
    }

    /** Floors with enough headroom, not over fluid when avoiding fluids, and leaving roof rock when carving. */
    private List<Integer> usableFloors(GenerationContext context, NoiseColumn column, int height) {
        List<Integer> usable = new ArrayList<>();
        // Without a carve, no roof limit applies.
        int roof = carve.isPresent() ? roof(context, column) : Integer.MAX_VALUE;
        for (int floor : floors(context, column, minHeadroom)) {
            // Skips a floor resting on a block that holds fluid.
            if (avoidFluids && !column.m_183556_(floor - 1).m_60819_().m_76178_()) {
                continue;
            }
            // Example: floor 20 and height 10 give a carved top of 33, so the roof must be at
            // least 37 to leave ROOF_ROCK of rock.
            int carvedFloor = floor + height + 3;
            if (carvedFloor + ROOF_ROCK > roof) {
                continue;
            }
            usable.add(floor);
        }
        return usable;
    }

    /** Median of the lowest usable floors over every other sample column of the box. */
    private int typicalFloor(GenerationContext context, BoundingBox box, int fallback) {
        // Uses height 0, so only minHeadroom, the fluid rule and, with a carve, the roof limit
        // restrict the floors.
        List<Integer> lowest = new ArrayList<>();
        int[] xs = grid(box.m_162395_(), box.m_162399_());
        int[] zs = grid(box.m_162398_(), box.m_162401_());
        // Steps by two, so every other sample line is skipped in both directions.
        for (int i = 0; i < xs.length; i += 2) {
            for (int j = 0; j < zs.length; j += 2) {
                List<Integer> floors = usableFloors(context, column(context, xs[i], zs[j]), 0);
                if (!floors.isEmpty()) {
                    lowest.add(floors.get(0));
                }
            }
        }
        if (lowest.isEmpty()) {
            return fallback;
        }
        // Example: lowest floors 30, 34, 41 and 52 give index 2, which is 41; with an even count
        // the upper middle is taken.
        lowest.sort(null);
        return lowest.get(lowest.size() / 2);
    }

    /**
     * The shift that puts the structure's top {@code buried} blocks below
     * {@code ground}, capped by {@link #maxTop} and kept above the lowest
     * allowed Y.
     */
    private int buriedShift(GenerationContext context, BoundingBox laid, int ground) {
        // Example: ground 40, buried 5 and a top at 70 give a shift of -35, which puts the top at
        // 35. A maxTop of 30 tightens the shift to -40.
        int shift = ground - buried.orElse(0) - laid.m_162400_();
        if (maxTop.isPresent()) {
            shift = Math.min(shift, maxTop.get() - laid.m_162400_());
        }
        int lowest = lowestAllowed(context);
        // If the shift would put the bottom under lowestAllowed, the shift instead sets the bottom
        // exactly at that level.
        return laid.m_162396_() + shift < lowest ? lowest - laid.m_162396_() : shift;
    }

    /** One above the highest air in this column, capped four below the build limit. */
    private static int roof(GenerationContext context, NoiseColumn column) {
        // Scans down from the top for the highest air block and returns the level just above it,
        // capped four below the build limit. A column with no air returns one above the minimum Y.
        int roof = context.f_226629_().m_151558_() - 1;
        int bottom = context.f_226629_().m_141937_();
        while (roof > bottom && !column.m_183556_(roof).m_60795_()) {
            roof--;
        }
        return Math.min(roof + 1, context.f_226629_().m_151558_() - 4);
    }

    /** True when the box reaches further than {@link #REFERENCE_REACH} beyond the start chunk. */
    private static boolean beyondReferences(GenerationContext context, BoundingBox box) {
        ChunkPos chunk = context.f_226628_();
        // Compares against the start chunk's block bounds widened by 128 on every side.
        return box.m_162395_() < chunk.m_45604_() - REFERENCE_REACH
                || box.m_162399_() > chunk.m_45608_() + REFERENCE_REACH
                || box.m_162398_() < chunk.m_45605_() - REFERENCE_REACH
                || box.m_162401_() > chunk.m_45609_() + REFERENCE_REACH;
    }

    /** Any fluid from just under {@code base} up to {@code top}. */
    private static boolean wet(GenerationContext context, BoundingBox box, int base, int top) {
        for (int x : grid(box.m_162395_(), box.m_162399_())) {
            for (int z : grid(box.m_162398_(), box.m_162401_())) {
                NoiseColumn column = column(context, x, z);
                // The range is inclusive at every grid column, and the scan stops at the first
                // fluid found.
                for (int y = base - 1; y <= top; y++) {
                    if (!column.m_183556_(y).m_60819_().m_76178_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when more than a quarter of the sample columns have no ground under {@code base}. */
    private boolean holed(GenerationContext context, BoundingBox box, int base) {
        int samples = 0;
        int misses = 0;
        for (int x : grid(box.m_162395_(), box.m_162399_())) {
            for (int z : grid(box.m_162398_(), box.m_162401_())) {
                samples++;
                if (!groundUnder(context, column(context, x, z), base)) {
                    misses++;
                }
            }
        }
        // Example: with 9 samples, 3 misses give 12 > 9 and reject the box, while 2 misses pass.
        return misses * 4 > samples;
    }

    /** Sample lines at {@link #GRID}-block pitch within [min, max], or the midpoint when none falls inside. */
    private static int[] grid(int min, int max) {
        // Rounds min up to a multiple of GRID. Example: grid(3, 20) gives 8 and 16; grid(1, 6) has
        // no multiple inside, so it gives the midpoint 3.
        int first = Math.floorDiv(min + GRID - 1, GRID) * GRID;
        if (first > max) {
            return new int[]{(min + max) >> 1};
        }
        int[] lines = new int[(max - first) / GRID + 1];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = first + i * GRID;
        }
        return lines;
    }

    /** Whether a solid block without fluid lies within the fill depth under {@code base}. */
    private boolean groundUnder(GenerationContext context, NoiseColumn column, int base) {
        // The search depth matches the foundation fill, fillDepth or else 8, and never goes below
        // the world's minimum Y.
        int lowest = Math.max(context.f_226629_().m_141937_(), base - (fillDepth > 0 ? fillDepth : 8));
        for (int y = base - 1; y >= lowest; y--) {
            BlockState state = column.m_183556_(y);
            // A block holding fluid does not count as ground.
            if (!state.m_60795_() && state.m_60819_().m_76178_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects each piece's box, in the builder's order.
     */
    private static List<BoundingBox> boxes(StructurePiecesBuilder pieces) {
        List<BoundingBox> boxes = new ArrayList<>();
        pieces.m_192780_().f_192741_().forEach(piece -> boxes.add(piece.m_73547_()));
        return boxes;
    }

    /** True when a lake zone at this height lies within {@link #LAKE_GAP} of the box. */
    private static boolean onLake(GenerationContext context, BoundingBox box, int ground) {
        // Distance passed to the lake lookup: half the larger of the box's two measures, plus
        // LAKE_GAP.
        int extra = Math.max(box.m_71056_(), box.m_71058_()) / 2 + LAKE_GAP;
        for (StructureMask.Zone zone : CellLakeFeature.zonesFor(context.f_226621_(), context.f_226627_(), new ChunkPos(box.m_162394_()), context.f_226622_(), context.f_226624_(), context.f_226629_(), extra)) {
            // A zone counts only when it holds the ground level and lies closer than LAKE_GAP to
            // the box.
            if (zone.holds(ground) && zone.distanceToBox(box) < LAKE_GAP) {
                return true;
            }
        }
        return false;
    }

    // How far a clearing's bounds reach beyond its radius.
    private static final double SHELL_GROW = 1.3;

    private static BoundingBox clearingBox(BoundingBox pieces, int ground, Clearing clearing) {
        // Example: radius 10 gives ceil(13.0) = 13, so the box spans 27 blocks on each horizontal
        // axis, centred on the pieces.
        int reach = (int) Math.ceil(clearing.radius() * SHELL_GROW);
        BlockPos centre = pieces.m_162394_();
        return new BoundingBox(
                centre.m_123341_() - reach,
                ground,
                centre.m_123343_() - reach,
                centre.m_123341_() + reach,
                ground + clearing.height(),
                centre.m_123343_() + reach);
    }

    private static CaveClearingPiece clearing(BoundingBox box, int ground, Clearing clearing, long seed) {
        // The clearing is centred horizontally on the box and starts at the given floor Y.
        return new CaveClearingPiece(
                box.m_162394_().m_123341_(),
                ground,
                box.m_162394_().m_123343_(),
                clearing.radius(),
                clearing.height(),
                seed);
    }

    /** A new builder holding {@code first} followed by all existing pieces. */
    private static StructurePiecesBuilder withFirst(StructurePiecesBuilder pieces, StructurePiece first) {
        // Returns a new builder, so callers must use the returned one; the original builder keeps
        // its old order.
        StructurePiecesBuilder rebuilt = new StructurePiecesBuilder();
        rebuilt.m_142679_(first);
        pieces.m_192780_().f_192741_().forEach(rebuilt::m_142679_);
        return rebuilt;
    }

    /** True when more than a quarter of the samples have no floor within {@code maxFloorSpread} of ground. */
    private boolean uneven(GenerationContext context, BoundingBox box, int ground) {
        int samples = 0;
        int misses = 0;
        // Steps by SAMPLE_STEP but stops at the far edge, so that edge is always sampled. Example:
        // x from 0 to 25 samples 0, 10, 20 and 25; a one-block box is sampled once.
        for (int x = box.m_162395_(); ; x = Math.min(x + SAMPLE_STEP, box.m_162399_())) {
            for (int z = box.m_162398_(); ; z = Math.min(z + SAMPLE_STEP, box.m_162401_())) {
                samples++;
                if (!hasFloorNear(context, column(context, x, z), ground, maxFloorSpread)) {
                    misses++;
                }
                if (z == box.m_162401_()) {
                    break;
                }
            }
            if (x == box.m_162399_()) {
                break;
            }
        }
        return misses * 4 > samples;
    }

    // region column profile

    private static NoiseColumn column(GenerationContext context, int x, int z) {
        // Columns are keyed by a long built from x and z, so repeated samples of one column during
        // this generation reuse the first result.
        return COLUMNS.get().computeIfAbsent(
                ChunkPos.m_45589_(x, z),
                key -> context.f_226622_().m_214184_(x, z, context.f_226629_(), context.f_226624_()));
    }

    /** Every floor in the column: an air block with a non-air block below and enough air above. */
    private static List<Integer> floors(GenerationContext context, NoiseColumn column, int headroom) {
        int bottom = context.f_226629_().m_141937_();
        int top = context.f_226629_().m_151558_();
        List<Integer> floors = new ArrayList<>();

        // Starting one above the minimum keeps y - 1 inside the world, and floors come out in
        // ascending order.
        for (int y = bottom + 1; y < top; y++) {
            if (column.m_183556_(y).m_60795_() && !column.m_183556_(y - 1).m_60795_()) {
                int air = y;
                while (air < top && column.m_183556_(air).m_60795_()) {
                    air++;
                }
                // Example: a floor at 10 with solid rock at 24 has 14 blocks of air and passes a
                // headroom of 12; scanning resumes at 25.
                if (air - y >= headroom) {
                    floors.add(y);
                }
                y = air; // the roof cannot be a floor
            }
        }
        return floors;
    }

    /** The floor with the most air above it in this column. */
    private static int mostOpen(GenerationContext context, NoiseColumn column, List<Integer> floors) {
        int top = context.f_226629_().m_151558_();
        // Ties keep the lower floor, because only strictly more air replaces the best.
        int best = floors.get(0);
        int bestSpace = -1;
        for (int floor : floors) {
            int air = floor;
            while (air < top && column.m_183556_(air).m_60795_()) {
                air++;
            }
            if (air - floor > bestSpace) {
                bestSpace = air - floor;
                best = floor;
            }
        }
        return best;
    }

    private static boolean hasFloorNear(GenerationContext context, NoiseColumn column, int ground, int spread) {
        int bottom = context.f_226629_().m_141937_() + 1;

        // Only floors within spread of ground count, inclusive. The lower end is kept at least one
        // above the minimum so that y - 1 stays in the world.
        for (int y = Math.max(bottom, ground - spread); y <= ground + spread; y++) {
            BlockState state = column.m_183556_(y);
            if (state.m_60795_() && !column.m_183556_(y - 1).m_60795_()) {
                return true;
            }
        }
        return false;
    }

    // endregion

    @Override
    public StructureType<?> m_213658_() {
        return TYPE;
    }

    /**
     * How the placed structure is finished: ground fill, flat preference, mold,
     * doorways and cover. Grouped into one codec to keep the top level within
     * the record builder's field limit.
     */
    public record Finish(
            int fill,
            boolean preferFlat,
            int mold,
            List<Doorway> doorways,
            Optional<Cover> cover) {

        /**
         * fill_ground accepts false, true (which means 48) or a depth from 1 to 48. A stored 0 is
         * written back as false, and any other depth as a number.
         */
        public static final MapCodec<Finish> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                FILL.optionalFieldOf("fill_ground", 0).forGetter(Finish::fill),
                Codec.BOOL.optionalFieldOf("prefer_flat", false).forGetter(Finish::preferFlat),
                Codec.intRange(0, 16).optionalFieldOf("mold", 0).forGetter(Finish::mold),
                Doorway.CODEC.listOf().optionalFieldOf("doorways", List.of()).forGetter(Finish::doorways),
                Cover.CODEC.optionalFieldOf("cover").forGetter(Finish::cover))
                .apply(instance, Finish::new));
    }

    /** How the rock around the placed pieces is carved. */
    public record Carve(int margin, Optional<Block> top, int flat) {

        /**
         * margin ranges from 1 to 16 with a default of 4. flat ranges from 0 to 8, and any value
         * above 0 levels the foundation and caps it with the top block.
         */
        public static final Codec<Carve> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(1, 16).optionalFieldOf("margin", 4)
                        .forGetter(Carve::margin),
                BuiltInRegistries.f_256975_.m_194605_().optionalFieldOf("top")
                        .forGetter(Carve::top),
                Codec.intRange(0, 8).optionalFieldOf("flat", 0)
                        .forGetter(Carve::flat))
                .apply(instance, Carve::new));
    }

    /** A clearing carved around the structure's centre. */
    public record Clearing(int radius, int height, boolean fromBase) {

        /**
         * radius and height are both required, each from 4 to 96.
         */
        public static final Codec<Clearing> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(4, 96).fieldOf("radius").forGetter(Clearing::radius),
                Codec.intRange(4, 96).fieldOf("height").forGetter(Clearing::height),
                Codec.BOOL.optionalFieldOf("from_base", false).forGetter(Clearing::fromBase))
                .apply(instance, Clearing::new));
    }

    /** A mound of rock covering the pieces, with its margin and roughness. */
    public record Cover(int margin, int roughness) {

        public static final Codec<Cover> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.intRange(2, 48).optionalFieldOf("margin", 10).forGetter(Cover::margin),
                Codec.intRange(0, 16).optionalFieldOf("roughness", 6).forGetter(Cover::roughness))
                .apply(instance, Cover::new));
    }

    /**
     * An opening cut from a piece outward.
     *
     * <p>{@code piece} selects the pool piece whose element id contains it, or
     * the structure's start piece when empty. {@code from} and {@code to} are
     * template coordinates of the cut, rotated and moved with the piece, and
     * {@code outward} is rotated the same way.
     */
    public record Doorway(Optional<String> piece, BlockPos from, BlockPos to, Direction outward, int length) {

        /**
         * outward defaults to north. length defaults to 30 and must lie between 8 and 64.
         */
        public static final Codec<Doorway> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.STRING.optionalFieldOf("piece").forGetter(Doorway::piece),
                BlockPos.f_121852_.fieldOf("from").forGetter(Doorway::from),
                BlockPos.f_121852_.fieldOf("to").forGetter(Doorway::to),
                Direction.f_175356_.optionalFieldOf("outward", Direction.NORTH).forGetter(Doorway::outward),
                Codec.intRange(8, 64).optionalFieldOf("length", 30).forGetter(Doorway::length))
                .apply(instance, Doorway::new));
    }

    /**
     * ground is the chosen floor, bottom the Y the pieces were laid from, and score the flatness,
     * which is 0 when unscored.
     */
    private record Spot(int ground, int bottom, double score) {
    }
}
