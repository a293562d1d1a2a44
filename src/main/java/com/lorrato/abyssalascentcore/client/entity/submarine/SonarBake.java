/*
 * Turns a finished sonar trace into vertex buffers grouped by ping tick and 32-block cell, and
 * draws them with a fading alpha. queueBake splits a map of block positions into WaveKey groups,
 * with solids and plants kept apart, and enqueues a Baking job. advanceBaking runs once per frame:
 * it takes keys from the oldest job, bakes both kinds through SonarMeshes and adds a Wave for
 * every non-empty cell. drawWaves renders the finished waves, while expire and clear close the
 * buffers of waves they drop. All state sits in two unsynchronised static collections shared by
 * these methods.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/** Time-sliced baking of the sonar wave meshes, grouped by ping tick and spatial cell, and the
 *  drawing of the finished waves. Baking is spread over frames within a fixed time budget. */
final class SonarBake {

    /** How long a wave stays visible, in ticks. */
    static final int HIGHLIGHT_TICKS = 60;

    /** Per-frame time budget for mesh baking. */
    private static final long BAKE_NANOS = 3_000_000L;
    /** Cell edge (as a power of two) for grouping the trace. */
    private static final int CELL_SHIFT = 5;

    /** Bakes in progress, paced by {@link #BAKE_NANOS}. */
    private static final ArrayDeque<Baking> BAKING = new ArrayDeque<>();

    /** Finished waves, each with its own {@link VertexBuffer}s. */
    private static final List<Wave> WAVES = new ArrayList<>();

    private SonarBake() {}

    /**
     * True when no finished wave remains; jobs still waiting in BAKING are not counted.
     */
    static boolean isEmpty() {
        return WAVES.isEmpty();
    }

    /**
     * Drops waves whose ping tick is more than HIGHLIGHT_TICKS behind now, closing their buffers
     * first; a wave from tick 100 survives through now = 160 and goes at 161.
     */
    static void expire(long now) {
        WAVES.removeIf(w -> {
            if (now <= w.from() + HIGHLIGHT_TICKS) return false;
            w.close();
            return true;
        });
    }

    /**
     * Pending jobs are discarded unbaked, and every finished wave releases its buffers.
     */
    static void clear() {
        BAKING.clear();
        for (Wave w : WAVES) w.close();
        WAVES.clear();
    }

    /** Groups a trace into spatial cells x ping ticks and queues those meshes for baking. */
    static void queueBake(Long2ObjectOpenHashMap<SonarMark> scratch, BlockPos anchor) {
        // An empty trace queues nothing, so no job ever starts with an empty key list.
        if (scratch.isEmpty()) return;
        Baking baking = new Baking(scratch, anchor);
        for (var en : scratch.long2ObjectEntrySet()) {
            var mark = en.getValue();
            long p = en.getLongKey();
            // Each coordinate is shifted right by CELL_SHIFT before packing, so blocks in the same
            // 32-block cube share a key; the arithmetic shift floors negatives, so x = -1 gives
            // cell -1, not 0.
            long cell = BlockPos.m_121882_(
                    BlockPos.m_121983_(p) >> CELL_SHIFT,
                    BlockPos.m_122008_(p) >> CELL_SHIFT,
                    BlockPos.m_122015_(p) >> CELL_SHIFT);
            (mark.plant ? baking.plants : baking.solids)
                    .computeIfAbsent(new WaveKey(mark.from, cell), k -> new LongArrayList())
                    .add(p);
        }
        // Solids and plants of the same key end up in one Wave; earliest ping ticks bake first.
        Set<WaveKey> keys = new HashSet<>(baking.solids.keySet());
        keys.addAll(baking.plants.keySet());
        // Sorting fills left in ascending tick order, so earlier pings are baked and shown first;
        // keys with equal ticks have no fixed order.
        keys.stream().sorted(Comparator.comparingLong(WaveKey::tick)).forEach(baking.left::add);
        // The job holds the caller's map itself, not a copy, and reads it on later frames until
        // its keys run out.
        BAKING.add(baking);
    }

    /** Bakes queued cells until this frame's time budget runs out. */
    static void advanceBaking() {
        // The deadline is checked only after a key finishes, so at least one key is baked per call
        // and a frame can overrun the budget by the cost of one cell.
        long until = System.nanoTime() + BAKE_NANOS;
        // Cell edge in blocks, matching CELL_SHIFT
        int s = 1 << CELL_SHIFT;
        while (!BAKING.isEmpty()) {
            Baking baking = BAKING.peek();
            WaveKey key = baking.left.poll();
            // A job with no keys left is removed without spending a bake on it.
            if (key == null) {
                BAKING.poll();
                continue;
            }
            // A key that has only plants or only solids yields null from get for the other kind,
            // and that null goes to the bake call.
            VertexBuffer solid = SonarMeshes.bakeSolids(baking.marks, baking.solids.get(key), baking.anchor);
            VertexBuffer plant = SonarMeshes.bakePlants(baking.marks, baking.plants.get(key), baking.anchor);
            if (solid != null || plant != null) {
                // Cell coordinates are unpacked and scaled back to blocks, then grown by one
                // block: cell (-1, 2, 0) gives a box from (-33, 63, -1) to (1, 97, 33).
                int minX = BlockPos.m_121983_(key.cell()) * s;
                int minY = BlockPos.m_122008_(key.cell()) * s;
                int minZ = BlockPos.m_122015_(key.cell()) * s;
                AABB cell = new AABB(minX - 1, minY - 1, minZ - 1, minX + s + 1, minY + s + 1, minZ + s + 1);
                WAVES.add(new Wave(key.tick(), baking.anchor, cell, solid, plant));
            }
            if (System.nanoTime() > until) return;
        }
    }

    /** Draws every wave that is live and in view, fading it out over {@link #HIGHLIGHT_TICKS}. */
    static void drawWaves(double now, Frustum frustum, Vec3 camera, PoseStack pose, Matrix4f projection,
                          ShaderInstance flat, ShaderInstance textured) {
        for (Wave w : WAVES) {
            double age = now - w.from();
            // now may be fractional, so fading is smooth between ticks; waves whose tick is still
            // ahead are skipped until the ping gets there.
            if (age < 0 || age > HIGHLIGHT_TICKS) continue;
            // A null frustum turns culling off, and every live wave is drawn.
            if (frustum != null && !frustum.m_113029_(w.bounds())) continue;
            // Alpha falls linearly from 1 at the ping tick to 0 at HIGHLIGHT_TICKS; age 15 gives
            // 0.75.
            RenderSystem.setShaderColor(1, 1, 1, (float) (1.0 - age / HIGHLIGHT_TICKS));
            // Each wave is shifted by its anchor minus the camera between these two pose calls, so
            // every wave starts from the caller's pose.
            pose.m_85836_();
            pose.m_85837_(w.anchor().m_123341_() - camera.f_82479_,
                    w.anchor().m_123342_() - camera.f_82480_,
                    w.anchor().m_123343_() - camera.f_82481_);
            // Solids are drawn with the flat shader and plants with the textured one.
            if (w.solids() != null) SonarMeshes.draw(w.solids(), pose, projection, flat);
            if (w.plants() != null) SonarMeshes.draw(w.plants(), pose, projection, textured);
            pose.m_85849_();
        }
    }

    /** One baked cell of a ping. A buffer is null when the cell had nothing of that kind.
     *  {@code bounds} is the cell grown by one block, used for frustum culling. */
    private record Wave(long from, BlockPos anchor, AABB bounds, VertexBuffer solids, VertexBuffer plants) {
        /**
         * Either buffer may be null, so each is checked before it is closed.
         */
        void close() {
            if (solids != null) solids.close();
            if (plants != null) plants.close();
        }
    }

    /** A bake in progress: the marks being baked plus the cells still to build, earliest tick first. */
    private static final class Baking {
        /**
         * The trace map the job was queued with; the bakes look positions up in it.
         */
        final Long2ObjectOpenHashMap<SonarMark> marks;
        final BlockPos anchor;
        /**
         * Position lists per key, one map for each kind, both filled by queueBake.
         */
        final Map<WaveKey, LongArrayList> solids = new HashMap<>();
        final Map<WaveKey, LongArrayList> plants = new HashMap<>();
        /**
         * Keys not yet baked, oldest tick first; the job is finished when this is empty.
         */
        final ArrayDeque<WaveKey> left = new ArrayDeque<>();

        Baking(Long2ObjectOpenHashMap<SonarMark> marks, BlockPos anchor) {
            this.marks = marks;
            this.anchor = anchor;
        }
    }

    /** Groups marks by ping tick and spatial cell. */
    private record WaveKey(long tick, long cell) {}
}
