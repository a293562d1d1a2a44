/*
 * Replaces bedrock and lays graded bands of seal blocks in dimensions that belong to stack layers,
 * working on each chunk as it is generated or loaded. A per-dimension Plan is built lazily from
 * the layer list captured at server start. Every piece of work in a plan carries an int key. A
 * chunk keeps the keys it has finished, saves them in its data under TAG, and redoes only work
 * whose key it lacks. Bands are processed first and the bedrock pass second; afterwards the
 * chunk's key list is replaced with exactly the plan's current keys.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.LoggerFactory;

/**
 * Seals the dimensions of the dimension stack: where a layer joins the one above or below,
 * a band of seal blocks is laid that thins out away from the layer's edge; bedrock is
 * swapped for the layer's seals, and at ends joining nothing, former seals become bedrock
 * again.
 *
 * <p>Each chunk remembers the keys of what it has sealed (saved in its data), so a chunk is
 * only worked on again when the plan for its dimension changes.
 *
 * <p>Plans are computed per dimension on first use and cached until the server stops.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class StackSeal {

    /**
     * Name of the int array entry that carries a chunk's sealed keys through save and load.
     */
    private static final String TAG = "abyssal_ascent_stack_seal";

    /** Layers of the running server (empty when there are none). */
    private static volatile List<StackRegistry.Layer> layers = List.of();
    /** Seal plan per dimension. */
    private static final Map<ResourceKey<Level>, Plan> PLANS = new ConcurrentHashMap<>();
    /**
     * Maximum number of blocks scanned inward for terrain to put back where an earlier seal is no
     * longer wanted.
     */
    private static final int INWARD_LOOK = 8;

    private StackSeal() {}

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        // Plans built for an earlier server refer to its layers, so they are dropped before the
        // new layers are read.
        PLANS.clear();
        layers = StackRegistry.layers(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        PLANS.clear();
        layers = List.of();
    }

    /** True when the running server has stack layers. */
    public static boolean active() {
        return !layers.isEmpty();
    }

    /** The seal plan for {@code level}; an empty plan marks a dimension not in any layer. */
    private static Plan plan(ServerLevel level) {
        // The plan is built from the layers held at the first request for this dimension. It is
        // kept until the next server start or stop.
        return PLANS.computeIfAbsent(level.m_46472_(), key -> planFor(level, layers));
    }

    private static Plan planFor(ServerLevel level, List<StackRegistry.Layer> layers) {
        // A dimension that no layer names gets the shared empty plan, which seal and describe
        // treat as nothing to do.
        int index = layerIndex(level, layers);
        if (index < 0) {
            return Plan.NONE;
        }
        StackRegistry.Layer layer = layers.get(index);
        BlockState seal = sealState(level, layer.seal());
        BlockState topSeal = sealState(level, layer.sealAtTop());
        BlockState bottomSeal = sealState(level, layer.sealAtBottom());
        // A layer without explicit bounds uses the level's build limits. Top is exclusive, so the
        // top band ends at top - 1.
        int top = layer.topY().orElse(level.m_151558_()), bottom = layer.bottomY()
                .orElse(level.m_141937_()), thickness = layer.sealThickness();
        boolean joinedAbove = StackRegistry.joined(layers, index - 1), joinedBelow = StackRegistry.joined(layers,
                index);
        // bands where this layer joins the one above or below
        List<Band> bands = new ArrayList<>();
        if (thickness > 0 && joinedAbove) {
            // Example: top 256 and thickness 4 give a top band over y 252..255, with depth 0 at y
            // 255.
            bands.add(band(top - thickness, top - 1, topSeal, true));
        }
        if (thickness > 0 && joinedBelow) {
            // A bottom band starts at the layer's lower bound; for example, bottom 0 and thickness
            // 4 give y 0..3.
            bands.add(band(bottom, bottom + thickness - 1, bottomSeal, false));
        }
        // ends joining nothing: at least 5 blocks thick
        int ends = Math.max(thickness, 5);
        // Each unjoined end adds a low/high pair of ys, and the flat list becomes
        // Plan.unjoinedEnds.
        List<Integer> unjoined = unjoinedEnds(level, ends, joinedAbove, joinedBelow);
        // Seal blocks are gathered from every layer, not just this one. This lets seals laid under
        // another layout still be recognised and undone.
        Set<Block> former = nonObsidianSeals(layers);
        // an own roof just under the logical height, when that lies below the top band;
        // bedrock takes the upper seal from the middle of the logical height up
        int logicalTop = level.m_141937_() + level.m_6042_().f_63865_(),
                middle = level.m_141937_() + level.m_6042_().f_63865_() / 2;
        // Example: minimum y 0 and logical height 128 give logicalTop 128 and middle 64. With top
        // 256 and thickness 4, 128 is below 252, so the roof spans y 123..127.
        boolean ownRoof = logicalTop < top - thickness;
        // Without an own roof the range is 1..0, which is empty, so inRoof is never true and
        // describe leaves the roof out.
        int roofLow = ownRoof ? logicalTop - 5 : 1, roofHigh = ownRoof ? logicalTop - 1 : 0;
        // the bedrock key changes whenever the layout does, so chunks get resealed
        StringBuilder name = new StringBuilder("bedrock3").append('|')
                .append(ForgeRegistries.BLOCKS.getKey(seal.m_60734_())).append('|')
                .append(ForgeRegistries.BLOCKS.getKey(topSeal.m_60734_())).append('|')
                .append(ForgeRegistries.BLOCKS.getKey(bottomSeal.m_60734_())).append("|mid").append(middle)
                .append("|roof").append(roofLow).append(':').append(roofHigh);
        for (Band band : bands)
            name.append('|').append(band.low()).append(':')
                    .append(ForgeRegistries.BLOCKS.getKey(band.seal().m_60734_()));
        for (int end : unjoined)
            name.append("|end").append(end);
        // The bedrock key string covers the seals, middle, roof, bands and ends. Any change to the
        // layout therefore gives a new key and forces a new bedrock pass.
        return new Plan(seal, List.copyOf(bands), key(name.toString()),
                unjoined.stream().mapToInt(Integer::intValue).toArray(), Set.copyOf(former), topSeal,
                bottomSeal, middle, roofLow, roofHigh);
    }

    private static int layerIndex(ServerLevel level, List<StackRegistry.Layer> layers) {
        // the last layer naming this dimension wins
        int index = -1;
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).dimension().equals(level.m_46472_().m_135782_())) {
                index = i;
            }
        }
        return index;
    }

    private static List<Integer> unjoinedEnds(ServerLevel level, int ends, boolean joinedAbove,
            boolean joinedBelow) {
        List<Integer> unjoined = new ArrayList<>();
        if (!joinedBelow) {
            // Example: minimum y -64 and ends 5 give the lower pair -64..-60.
            unjoined.add(level.m_141937_());
            unjoined.add(level.m_141937_() + ends - 1);
        }
        if (!joinedAbove) {
            // The upper pair ends one below the exclusive build limit; for example, 320 with ends
            // 5 gives 315..319.
            unjoined.add(level.m_151558_() - ends);
            unjoined.add(level.m_151558_() - 1);
        }
        return unjoined;
    }

    private static Set<Block> nonObsidianSeals(List<StackRegistry.Layer> layers) {
        Set<Block> former = new HashSet<>();
        for (StackRegistry.Layer any : layers)
            for (ResourceLocation id : List.of(any.seal(), any.sealAtTop(), any.sealAtBottom())) {
                Block block = ForgeRegistries.BLOCKS.getValue(id);
                // Air is excluded so that empty space never counts as a former seal. Obsidian is
                // left out of the set and tested separately wherever it matters.
                if (block != null && block != Blocks.f_50016_ && block != Blocks.f_50080_) {
                    former.add(block);
                }
            }
        return former;
    }

    private static BlockState sealState(ServerLevel level, ResourceLocation id) {
        Block block = ForgeRegistries.BLOCKS.getValue(id);
        if (block == null || block == Blocks.f_50016_) { // unknown or air seals become obsidian
            block = Blocks.f_50080_;
        }
        BlockState seal = block.m_49966_();
        // a state without an id can't be stored; fall back to obsidian
        if (Block.f_49791_.m_7447_(seal) < 0) {
            LoggerFactory.getLogger(StackSeal.class)
                    .error("The dimension stack's seal for {} ({}) is not properly registered (its block states have no ids); sealing with obsidian instead",
                    level.m_46472_().m_135782_(), id);
            seal = Blocks.f_50080_.m_49966_();
        }
        return seal;
    }

    private static Band band(int low, int high, BlockState seal, boolean atTop) {
        // The key covers the band's bounds and block, so moving a band or changing its block
        // yields a new key and causes resealing.
        return new Band(low, high, seal, atTop,
                key("band|uneven|" + low + "|" + high + "|" + ForgeRegistries.BLOCKS.getKey(seal.m_60734_())));
    }

    private static int key(String what) {
        int hash = what.hashCode();
        return hash == 0 ? 1 : hash; // keys are never 0
    }

    // ── public API ───────────────────────────────────────────────────────────

    /** Seals a freshly generated chunk — no-op for dimensions not in any layer. */
    public static void sealGenerated(ServerLevel level, ChunkAccess chunk) {
        seal(level, chunk);
    }

    private static void seal(ServerLevel level, ChunkAccess chunk) {
        Plan plan = plan(level);
        if (plan.isEmpty()) {
            return;
        }
        SealedChunk sealed = (SealedChunk) chunk;
        // keys of what this chunk has already sealed
        IntList done = new IntArrayList(sealed.aacore$sealed());
        boolean changed = false;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int baseX = chunk.m_7697_().m_45604_(), baseZ = chunk.m_7697_().m_45605_();
        changed |= sealBands(level, chunk, plan, done, pos, baseX, baseZ);
        // The bedrock pass runs after the bands. Inside a band, bandAt makes bedrock take that
        // band's seal rather than an outside seal.
        if (!done.contains(plan.bedrockKey())) {
            sealBedrock(chunk, plan, pos, baseX, baseZ);
            done.add(plan.bedrockKey());
            changed = true;
        }
        // Only when some work was done are the keys rewritten and the chunk flagged, so an
        // untouched chunk is left alone.
        if (changed) {
            // The stored list is rebuilt from the current plan alone. Keys of earlier layouts are
            // dropped, so switching back to an old layout seals again.
            IntList scene = new IntArrayList();
            scene.add(plan.bedrockKey());
            for (Band band : plan.bands())
                scene.add(band.key());
            sealed.aacore$setSealed(scene.toIntArray());
            chunk.m_8092_(true);
        }
    }

    /** Lays the bands this chunk hasn't sealed yet — true when any was laid. */
    private static boolean sealBands(ServerLevel level, ChunkAccess chunk, Plan plan, IntList done,
            BlockPos.MutableBlockPos pos, int baseX, int baseZ) {
        boolean changed = false;
        // The world seed makes the pattern repeatable: the same position always gets the same
        // roll.
        long seed = level.m_7328_();
        for (Band band : plan.bands()) {
            if (!done.contains(band.key())) {
                // The band's rows are clipped to this chunk's height, but thickness uses the full
                // band so the chance at each depth stays the same.
                int low = Math.max(band.low(), chunk.m_141937_()), high = Math.min(band.high(),
                        chunk.m_151558_() - 1),
                        thickness = band.high() - band.low() + 1;
                for (int y = low; y <= high; y++) {
                    // depth 0 is the layer's edge; the band thins out inward from there
                    int depth = band.atTop() ? band.high() - y : y - band.low();
                    // Example: thickness 4 gives chances 4/4, 3/4, 2/4 and 1/4 for depths 0..3, so
                    // the edge row is solid and the innermost row is about a quarter filled.
                    double chance = (double) (thickness - depth) / thickness;
                    for (int x = 0; x < 16; x++)
                        for (int z = 0; z < 16; z++) {
                            pos.m_122178_(baseX + x, y, baseZ + z);
                            BlockState state = chunk.m_8055_(pos);
                            // Depth 0 is sealed without a roll, which keeps the edge plane closed.
                            if (depth == 0 || roll(seed, pos) < chance) {
                                if (sealable(state, band.seal())) {
                                    chunk.m_6978_(pos, band.seal(), false);
                                }
                            } else if (state == band.seal() || state.m_60713_(Blocks.f_50080_)
                                    || plan.formerSeals().contains(state.m_60734_())) {
                                // not sealed here: replace earlier seals with the terrain further inward
                                chunk.m_6978_(pos, inward(chunk, pos, band, plan), false);
                            }
                        }
                }
                // The key is recorded even when the band lies outside this chunk's height, so the
                // band is not tried again.
                done.add(band.key());
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Swaps bedrock for the plan's seals, obsidian in the own roof for the upper seal, and
     * former seals at ends joining nothing for bedrock.
     */
    private static void sealBedrock(ChunkAccess chunk, Plan plan, BlockPos.MutableBlockPos pos, int baseX,
            int baseZ) {
        Set<Block> former = plan.formerSeals();
        BlockState roofSeal = plan.upperSeal();
        // When the upper seal is obsidian, roof obsidian would be replaced by the same block, so
        // the roof test is switched off.
        boolean roofChanges = !roofSeal.m_60713_(Blocks.f_50080_);
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int s = 0; s < sections.length; s++) {
            LevelChunkSection section = sections[s];
            if (!section.m_188008_()) {
                // Converts the section index to the world y of the section's bottom row; each
                // section is 16 rows tall.
                int sectionY = chunk.m_151568_(s) << 4;
                // nearRoof checks whether the section's 16 rows overlap roofLow..roofHigh.
                boolean nearEnd = plan.atUnjoinedEnd(sectionY) || plan.atUnjoinedEnd(sectionY + 15),
                        nearRoof = roofChanges && sectionY <= plan.roofHigh() && sectionY + 15 >= plan.roofLow();
                // only sections holding anything to replace are walked
                if (section
                        .m_63002_(state -> state.m_60713_(Blocks.f_50752_) || nearEnd && former.contains(state.m_60734_()) || nearRoof && state.m_60713_(Blocks.f_50080_))) {
                    for (int y = 0; y < 16; y++) {
                        int worldY = sectionY + y;
                        boolean end = plan.atUnjoinedEnd(worldY),
                                roof = roofChanges && plan.inRoof(worldY);
                        Band band = plan.bandAt(worldY);
                        for (int x = 0; x < 16; x++)
                            for (int z = 0; z < 16; z++) {
                                BlockState state = section.m_62982_(x, y, z), to;
                                if (state.m_60713_(Blocks.f_50752_)) {
                                    // Bedrock at an unjoined end and outside any band stays
                                    // bedrock, so an end that joins nothing keeps its floor or
                                    // ceiling.
                                    if (end && band == null) {
                                        continue;
                                    }
                                    // Bedrock inside a band takes the band's seal. Elsewhere it
                                    // takes the upper seal from middle up and the lower seal below
                                    // that.
                                    to = band != null ? band.seal() : plan.outsideBands(worldY);
                                } else if (roof && band == null && state.m_60713_(Blocks.f_50080_)) {
                                    // Obsidian in the own roof and outside the bands becomes the
                                    // upper seal.
                                    to = roofSeal;
                                } else if (end && band == null && former.contains(state.m_60734_())) {
                                    // At an unjoined end, blocks that were seals under another
                                    // layout turn back into bedrock.
                                    to = Blocks.f_50752_.m_49966_();
                                } else {
                                    continue;
                                }
                                // The section is read with local 0..15 coordinates, but the write
                                // goes through the chunk, so the position is rebuilt in world
                                // coordinates.
                                chunk.m_6978_(pos.m_122178_(baseX + x, worldY, baseZ + z), to, false);
                            }
                    }
                }
            }
        }
    }

    /** A value in [0, 1), fixed for a seed and position. */
    private static double roll(long seed, BlockPos pos) {
        // The seed and the position hash are combined with XOR, then shifted and multiplied to
        // spread the bits.
        long hash = seed ^ Mth.m_14130_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        hash ^= hash >>> 33;
        hash *= 0xff51afd7ed558ccdL;
        hash ^= hash >>> 33;
        // The top 53 bits, scaled by 2^-53, give a double in [0, 1).
        return (double) (hash >>> 11) * 0x1.0p-53;
    }

    /**
     * The first ordinary block within {@link #INWARD_LOOK} steps inward of the band — above a
     * top band, below a bottom band — or air when there is none.
     */
    private static BlockState inward(ChunkAccess chunk, BlockPos pos, Band band, Plan plan) {
        // Scanning starts one block past the band on its inner side. Under a top band it steps
        // down; over a bottom band it steps up.
        BlockPos.MutableBlockPos look = new BlockPos.MutableBlockPos(pos.m_123341_(),
                band.atTop() ? band.low() - 1 : band.high() + 1, pos.m_123343_());
        // The scan also stops at the chunk's height limits.
        for (int i = 0; i < INWARD_LOOK && look.m_123342_() >= chunk.m_141937_() && look
                .m_123342_() < chunk.m_151558_(); i++) {
            BlockState state = chunk.m_8055_(look);
            // A block is accepted only if it is not air, holds no fluid, has no block entity, and
            // is not bedrock, obsidian or a former seal.
            if (!state.m_60795_() && state.m_60819_().m_76178_() && !state.m_155947_()
                    && !state.m_60713_(Blocks.f_50752_) && !state.m_60713_(Blocks.f_50080_)
                    && !plan.formerSeals().contains(state.m_60734_())) {
                return state;
            }
            look.m_122184_(0, band.atTop() ? -1 : 1, 0);
        }
        // If nothing qualifies within range, the position becomes air.
        return Blocks.f_50016_.m_49966_();
    }

    /** Whether the seal may overwrite this state: not air, liquid, block entity or the seal itself. */
    private static boolean sealable(BlockState state, BlockState seal) {
        // Liquids and blocks with a block entity are never overwritten. A state that already
        // equals the seal is skipped to avoid a needless write.
        return !state.m_60795_() && state != seal && !state.m_60713_(Blocks.f_152480_)
                && !(state.m_60734_() instanceof LiquidBlock) && !state.m_155947_();
    }

    // ── chunk events ─────────────────────────────────────

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Only full level chunks on the server are handled here; freshly generated chunks arrive
        // through sealGenerated.
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            seal(level, chunk);
        }
    }

    /** Restores the sealed keys saved with the chunk. */
    @SubscribeEvent
    public static void onChunkDataLoad(ChunkDataEvent.Load event) {
        // Without this entry the chunk starts with no keys, so every key in the plan is applied to
        // it.
        if (event.getData().m_128425_(TAG, 11)) { // 11: int array tag
            // A wrapping proto chunk is unwrapped so that the keys land on the chunk inside it.
            ChunkAccess chunk = event.getChunk() instanceof ImposterProtoChunk imposter ? imposter.m_62768_()
                    : event.getChunk();
            ((SealedChunk) chunk).aacore$setSealed(event.getData().m_128465_(TAG));
        }
    }

    @SubscribeEvent
    public static void onChunkDataSave(ChunkDataEvent.Save event) {
        ChunkAccess chunk = event.getChunk() instanceof ImposterProtoChunk imposter ? imposter.m_62768_()
                : event.getChunk();
        int[] sealed = ((SealedChunk) chunk).aacore$sealed();
        // An empty key list is not written, so chunks that were never sealed save nothing extra.
        if (sealed.length > 0) {
            event.getData().m_128385_(TAG, sealed);
        }
    }

    /** A readable summary of what sealing does in this dimension. */
    public static List<String> describe(ServerLevel level) {
        Plan plan = plan(level);
        if (plan.isEmpty()) {
            return List.of("Not part of the dimension stack registry");
        }
        List<String> lines = new ArrayList<>();
        lines.add("Bedrock replaced (but at ends joining nothing): " + ForgeRegistries.BLOCKS
                .getKey(plan.upperSeal().m_60734_()) + " from y " + plan.middle() + " up, "
                + ForgeRegistries.BLOCKS.getKey(plan.lowerSeal().m_60734_()) + " below");
        // roofLow greater than roofHigh means there is no own roof.
        if (plan.roofLow() <= plan.roofHigh()) {
            lines.add("Own roof y " + plan.roofLow() + ".." + plan.roofHigh() + ": "
                    + ForgeRegistries.BLOCKS.getKey(plan.upperSeal().m_60734_()));
        }
        for (Band band : plan.bands()) {
            lines.add("Band y " + band.low() + ".." + band.high() + ": "
                    + ForgeRegistries.BLOCKS.getKey(band.seal().m_60734_()));
        }
        return lines;
    }

    // ── state ────────────────────────────────────────────

    private record Band(int low, int high, BlockState seal, boolean atTop, int key) {}

    /** A dimension's seal plan: bands, ends joining nothing, and the seals replacing bedrock. */
    private record Plan(BlockState seal, List<Band> bands, int bedrockKey, int[] unjoinedEnds,
            Set<Block> formerSeals, BlockState upperSeal, BlockState lowerSeal, int middle, int roofLow,
            int roofHigh) {
        /**
         * A null seal makes isEmpty true. The roof range 1..0 is empty, and key 0 is a value key()
         * never returns.
         */
        static final Plan NONE = new Plan(null, List.of(), 0, new int[0], Set.of(), null, null, 0, 1, 0);

        /** The seal for bedrock outside the bands: the upper one from the middle up, the lower one below. */
        BlockState outsideBands(int y) {
            return y >= middle ? upperSeal : lowerSeal;
        }

        boolean inRoof(int y) {
            return y >= roofLow && y <= roofHigh;
        }

        boolean isEmpty() {
            return seal == null;
        }

        Band bandAt(int y) {
            for (Band band : bands) {
                if (y >= band.low() && y <= band.high()) {
                    return band;
                }
            }
            return null;
        }

        boolean atUnjoinedEnd(int y) {
            // Ends are stored as low/high pairs, and each pair is tested inclusively.
            for (int i = 0; i + 1 < unjoinedEnds.length; i += 2) {
                if (y >= unjoinedEnds[i] && y <= unjoinedEnds[i + 1]) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Accessor for the keys of what has been sealed in a chunk. */
    public interface SealedChunk {

        /**
         * seal and the chunk data events cast chunks to this interface to read and replace their
         * keys.
         */
        int[] aacore$sealed();

        void aacore$setSealed(int[] sealed);
    }
}
