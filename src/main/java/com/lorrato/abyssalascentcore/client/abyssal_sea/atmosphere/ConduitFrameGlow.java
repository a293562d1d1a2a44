/*
 * Keeps a per-chunk cache of frame-tagged block positions around the player. The cache is filled
 * by a periodic chunk scan, edited by block changes and pruned on chunk unloads, and each of these
 * sets the shared changed flag. At the next tick end after a change, findFrames rebuilds the frame
 * list by voting. The render handler then draws every tile of each frame again, slightly enlarged,
 * tinted and with a pulsing alpha. Losing the level or switching to another one clears all of this
 * state.
 */
package com.lorrato.abyssalascentcore.client.abyssal_sea.atmosphere;

import com.lorrato.abyssalascentcore.pack.abyss.AbyssConduits;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes conduit frames glow blue: a bright pulse while the conduit is active, a dim one otherwise.
 * <p>
 * Frames are found by voting: every frame tile votes for each centre it could surround, and a centre
 * with enough votes is taken for a frame.
 * <p>
 * Tiles are cached per chunk and kept fresh by {@link #blockChanged}; the frame search runs only
 * when that cache changes.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class ConduitFrameGlow {

    /**
     * Ticks between scans. A scan skips chunks that are already cached, so each pass mostly picks
     * up chunks that came into range or finished loading.
     */
    private static final int SCAN_EVERY = 80;
    /**
     * Radius in chunks of the scanned square, which covers 11 by 11 chunks around the player.
     */
    private static final int SCAN_CHUNKS = 5;
    /**
     * A centre needs at least 16 votes, out of the 42 possible frame positions, to count as a
     * frame.
     */
    private static final int LEAST = 16;

    /**
     * Tint handed to the model renderer for every frame, weighted towards green and blue.
     */
    private static final float RED = 0.35F;
    private static final float GREEN = 0.85F;
    private static final float BLUE = 1.0F;

    /**
     * The dim pulse runs between alpha 0 and 0.35 at 0.35 cycles per second.
     */
    private static final float DIM_LOW = 0.0F;
    private static final float DIM_HIGH = 0.35F;
    private static final float DIM_RATE = 0.35F;

    /**
     * The lit pulse runs between alpha 0 and 1 at 0.8 cycles per second.
     */
    private static final float LIT_LOW = 0.0F;
    private static final float LIT_HIGH = 1.0F;
    private static final float LIT_RATE = 0.8F;

    /**
     * Enlargement fraction is min(MOST_OUT, LEAST_OUT + OUT_GROWTH * distSq). At 10 blocks, distSq
     * is 100, giving 0.003 and a scale of 1.006. The 0.10 cap is reached at distSq 9800, about 99
     * blocks, for a scale of 1.2.
     */
    private static final double LEAST_OUT = 0.002;
    private static final double OUT_GROWTH = 0.00001;
    private static final double MOST_OUT = 0.10;

    /**
     * Offsets from a centre to every frame position. These form three 5x5 square rings, one in
     * each axis plane through the centre, for 42 distinct offsets because the rings share the six
     * points two blocks out along each axis.
     */
    private static final int[][] FRAME;

    /**
     * Maps a packed chunk position to the frame tiles in that chunk. An empty list marks a chunk
     * that was scanned and held no tiles, so scan does not read it again. blockChanged edits these
     * lists in place.
     */
    private static final Long2ObjectOpenHashMap<List<BlockPos>> TILES = new Long2ObjectOpenHashMap<>();

    /**
     * Replaced as a whole and never edited, so the render handler always iterates a complete list.
     */
    private static List<Frame> frames = List.of();

    /**
     * Set by scan, blockChanged and onChunkUnload. The tick handler clears it right before
     * rebuilding frames.
     */
    private static boolean changed;

    /**
     * Held weakly so a level that is no longer in use is not kept alive. It is compared by
     * identity to notice a switch to another level.
     */
    private static WeakReference<ClientLevel> scanned = new WeakReference<>(null);

    private ConduitFrameGlow() {}

    static {
        List<int[]> frame = new ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {

                    int ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
                    if (ax <= 1 && ay <= 1 && az <= 1) {
                        continue;
                    }

                    // A point is kept when one coordinate is zero and another is ±2, which places
                    // it on the square ring around the centre in that plane. For example, (0,2,1)
                    // is kept, while (1,2,1) and (2,2,2) are dropped.
                    if (x == 0 && (ay == 2 || az == 2)
                            || y == 0 && (ax == 2 || az == 2)
                            || z == 0 && (ax == 2 || ay == 2)) {
                        frame.add(new int[] {x, y, z});
                    }
                }
            }
        }
        FRAME = frame.toArray(new int[0][]);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {

        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null) {
            // With no level or no player, all cached state is dropped so stale frames are never
            // drawn.
            forget();
            return;
        }

        // On the first tick in a new level, the old cache is cleared and a scan runs at once
        // instead of waiting for the next SCAN_EVERY boundary.
        if (level != scanned.get()) {
            forget();
            scanned = new WeakReference<>(level);
            scan(level, mc.f_91074_.m_20183_());
        } else if (mc.f_91074_.f_19797_ % SCAN_EVERY == 0) {
            scan(level, mc.f_91074_.m_20183_());
        }

        // Frames are rebuilt at most once per tick, however many changes arrived before it.
        if (changed) {
            changed = false;
            frames = findFrames(level);
        }
    }

    /**
     * The changed flag is left as it is. If it was set, the next rebuild runs over an empty cache
     * and yields no frames.
     */
    private static void forget() {
        TILES.clear();
        frames = List.of();
        scanned = new WeakReference<>(null);
    }

    private static void scan(ClientLevel level, BlockPos around) {

        // Shifting right by 4 floor-divides by 16, which also works for negatives: block -1 lands
        // in chunk -1.
        int centreX = around.m_123341_() >> 4;
        int centreZ = around.m_123343_() >> 4;

        // Chunks more than SCAN_CHUNKS + 1 away are dropped, one chunk beyond the scanned square.
        // With centre chunk 10, chunk 16 stays and chunk 17 goes.
        if (TILES.keySet().removeIf(k -> Math.abs(ChunkPos.m_45592_(k) - centreX) > SCAN_CHUNKS + 1
                || Math.abs(ChunkPos.m_45602_(k) - centreZ) > SCAN_CHUNKS + 1)) {
            changed = true;
        }

        for (int x = centreX - SCAN_CHUNKS; x <= centreX + SCAN_CHUNKS; x++) {
            for (int z = centreZ - SCAN_CHUNKS; z <= centreZ + SCAN_CHUNKS; z++) {

                long key = ChunkPos.m_45589_(x, z);
                // Cached chunks are not read again. From here on, blockChanged keeps their lists
                // current.
                if (TILES.containsKey(key)) {
                    continue;
                }

                // The lookup does not load chunks. A chunk missing here gets no key, so the next
                // scan tries it again.
                LevelChunk chunk = level.m_7726_().m_62227_(x, z, false);
                if (chunk == null) {
                    continue;
                }

                List<BlockPos> found = new ArrayList<>();
                LevelChunkSection[] sections = chunk.m_7103_();
                for (int s = 0; s < sections.length; s++) {

                    LevelChunkSection section = sections[s];
                    // Sections that hold only air, or whose palette has no frame state, are
                    // skipped, so only sections that may contain a tile are walked block by block.
                    if (section.m_188008_() || !section.m_63019_().m_63109_(ConduitFrameGlow::isTile)) {
                        continue;
                    }

                    // The section index becomes the section's Y coordinate and then the lowest
                    // block Y in that section.
                    int baseY = SectionPos.m_123223_(chunk.m_151568_(s));
                    for (int y = 0; y < 16; y++) {
                        for (int z2 = 0; z2 < 16; z2++) {
                            for (int x2 = 0; x2 < 16; x2++) {
                                if (isTile(section.m_62982_(x2, y, z2))) {
                                    // Chunk coordinate times 16, plus the local offset, gives the
                                    // absolute block position.
                                    found.add(new BlockPos((x << 4) + x2, baseY + y, (z << 4) + z2));
                                }
                            }
                        }
                    }
                }

                // The list is stored even when empty so the chunk counts as scanned. An empty
                // chunk adds no votes, so it does not set changed.
                TILES.put(key, found);
                if (!found.isEmpty()) {
                    changed = true;
                }
            }
        }
    }

    /**
     * Called when a block changes on the client. Keeps the tile list fresh without rescanning anything.
     */
    public static void blockChanged(BlockPos pos, BlockState before, BlockState after) {

        // Only a change into or out of the frame tag matters, so other block changes return early.
        boolean was = isTile(before);
        boolean is = isTile(after);
        if (was == is) {
            return;
        }

        // A change in a chunk that is not cached is ignored, because scan will read that block
        // when it reaches the chunk.
        List<BlockPos> chunk = TILES.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        if (chunk == null) {
            return;
        }

        if (is) {
            // An immutable copy is stored, so later changes to a mutable pos cannot alter the
            // cached tile.
            chunk.add(pos.m_7949_());
        } else {
            // Removal matches by equality, so the pos passed in here finds the stored copy.
            chunk.remove(pos);
        }
        changed = true;
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        // Only unloads on the client side touch the cache.
        if (event.getLevel().m_5776_()
                && TILES.remove(event.getChunk().m_7697_().m_45588_()) != null) {
            changed = true;
        }
    }

    private static List<Frame> findFrames(ClientLevel level) {

        Long2IntOpenHashMap votes = new Long2IntOpenHashMap();
        BlockPos.MutableBlockPos middle = new BlockPos.MutableBlockPos();

        for (List<BlockPos> chunk : TILES.values()) {
            for (BlockPos tile : chunk) {
                for (int[] offset : FRAME) {
                    // Subtracting an offset gives the centre for which this tile would sit at that
                    // offset. A tile at (10,64,3) with offset (0,2,1) votes for (10,62,2).
                    middle.m_122178_(tile.m_123341_() - offset[0], tile.m_123342_() - offset[1],
                            tile.m_123343_() - offset[2]);
                    votes.addTo(middle.m_121878_(), 1);
                }
            }
        }

        List<Frame> found = new ArrayList<>();
        for (Long2IntMap.Entry vote : votes.long2IntEntrySet()) {

            // A centre with fewer than LEAST votes has too few frame positions filled and is
            // skipped.
            if (vote.getIntValue() < LEAST) {
                continue;
            }

            BlockPos centre = BlockPos.m_122022_(vote.getLongKey());
            // A centre next to one with more votes is the same frame seen off centre, so it is
            // skipped.
            if (outvoted(votes, centre, vote.getIntValue())) {
                continue;
            }
            List<BlockPos> tiles = new ArrayList<>();

            // The positions are read back from the level around the accepted centre, which gives
            // the frame's own list of tiles to draw.
            for (int[] offset : FRAME) {
                BlockPos tile = centre.m_7918_(offset[0], offset[1], offset[2]);
                if (isTile(level.m_8055_(tile))) {
                    tiles.add(tile);
                }
            }

            found.add(new Frame(centre, tiles));
        }

        return found;
    }

    private static boolean outvoted(Long2IntOpenHashMap votes, BlockPos centre, int count) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (votes.get(centre.m_7918_(dx, dy, dz).m_121878_()) > count) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isTile(BlockState state) {
        return state.m_204336_(AbyssConduits.FRAME);
    }

    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {

        // Drawing happens only in the pass after translucent blocks, and only when frames exist.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || frames.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }

        Vec3 camera = event.getCamera().m_90583_();
        // Game time in ticks plus the partial tick, divided by 20 ticks per second, gives smooth
        // time in seconds.
        double seconds = (level.m_46467_() + (double) event.getPartialTick()) / 20.0D;

        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        RenderType type = RenderType.m_234338_(InventoryMenu.f_39692_);
        Faded consumer = new Faded(buffers.m_6299_(type));
        PoseStack pose = event.getPoseStack();
        BlockRenderDispatcher blocks = mc.m_91289_();

        for (Frame frame : frames) {

            boolean lit = AbyssConduits.activeAt(level, frame.middle());
            float pace = lit ? LIT_RATE : DIM_RATE;

            // The sine is mapped into [0,1], then squared so the glow stays low for longer and
            // peaks briefly. For example, 0.5 becomes 0.25.
            float wave = 0.5F + 0.5F * (float) Math.sin(
                    seconds * Math.PI * 2.0 * pace);
            wave *= wave;

            float low = lit ? LIT_LOW : DIM_LOW;
            float high = lit ? LIT_HIGH : DIM_HIGH;
            // For a dim frame with wave 0.25, strength is 0 + 0.35 * 0.25 = 0.0875.
            float strength = low + (high - low) * wave;

            // Frames are skipped near the bottom of the pulse, where they would be almost
            // invisible.
            if (strength <= 0.01F) {
                continue;
            }

            // One wrapper serves every frame, so its alpha is set before that frame's tiles are
            // drawn.
            consumer.alpha = strength;

            for (BlockPos tile : frame.tiles()) {

                double distSq = tile.m_203193_(camera);
                if (distSq > 128 * 128) {
                    continue;
                }

                BlockState state = level.m_8055_(tile);
                // The block may have changed since the frames were built, so a tile that is no
                // longer in the frame tag is not drawn.
                if (!isTile(state)) {
                    continue;
                }

                // The pose is pushed and popped around each tile so its translate and scale do not
                // carry over to the next. Positions are relative to the camera.
                pose.m_85836_();
                pose.m_85837_(tile.m_123341_() - camera.f_82479_, tile.m_123342_() - camera.f_82480_,
                        tile.m_123343_() - camera.f_82481_);

                // Grow the model slightly with distance so it sits outside the block it covers.
                float scale = (float) (1.0 + 2.0 * Math.min(MOST_OUT, LEAST_OUT + OUT_GROWTH * distSq));
                // Scaling about the block's centre enlarges the model evenly on every side.
                pose.m_85837_(0.5, 0.5, 0.5);
                pose.m_85841_(scale, scale, scale);
                pose.m_85837_(-0.5, -0.5, -0.5);

                // 15728880 is the packed full-brightness light value, so the glow ignores world
                // lighting.
                blocks.m_110937_().renderModel(pose.m_85850_(), consumer, state,
                        blocks.m_110910_(state), RED, GREEN, BLUE,
                        15728880, OverlayTexture.f_118083_, ModelData.EMPTY, null);

                pose.m_85849_();
            }
        }

        // Ends the batch for this render type so the glow geometry is drawn in this pass.
        buffers.m_109912_(type);
    }

    private record Frame(BlockPos middle, List<BlockPos> tiles) {}

    /**
     * Scales the alpha of every vertex by the current pulse strength.
     */
    private static final class Faded implements VertexConsumer {

        private final VertexConsumer to;
        float alpha = 1.0F;

        Faded(VertexConsumer to) {
            this.to = to;
        }

        @Override
        public VertexConsumer m_5483_(double x, double y, double z) {
            // Every other call forwards unchanged and returns this, so chained vertex calls keep
            // passing through the wrapper.
            to.m_5483_(x, y, z);
            return this;
        }

        @Override
        public VertexConsumer m_6122_(int r, int g, int b, int a) {
            // Only alpha changes. With a = 255 and alpha 0.0875, round(22.3) gives 22.
            to.m_6122_(r, g, b, Math.round(a * this.alpha));
            return this;
        }

        @Override
        public VertexConsumer m_7421_(float u, float v) {
            to.m_7421_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7122_(int u, int v) {
            to.m_7122_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_7120_(int u, int v) {
            to.m_7120_(u, v);
            return this;
        }

        @Override
        public VertexConsumer m_5601_(float x, float y, float z) {
            to.m_5601_(x, y, z);
            return this;
        }

        @Override
        public void m_5752_() {
            to.m_5752_();
        }

        @Override
        public void m_7404_(int r, int g, int b, int a) {
            to.m_7404_(r, g, b, a);
        }

        @Override
        public void m_141991_() {
            to.m_141991_();
        }
    }
}
