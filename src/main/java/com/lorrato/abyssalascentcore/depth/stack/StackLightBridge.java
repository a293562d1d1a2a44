/*
 * Keeps the list of boundaries between consecutive stack dimensions in step with DimensionStack
 * and drives the cross-boundary light work from Forge events. Block changes mark affected columns
 * and chunks on each matching StackBoundary. Every fifth server tick the boundaries are rebuilt,
 * queued saved state is handed over from StackLightSaves, and StackLightUpdate.update runs once
 * per boundary whose two levels both exist. Chunk load and save, the debug view and server stop
 * all read or reset the same two static fields, which refreshBoundaries replaces together.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.ChunkDataEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Light across the boundaries between consecutive dimensions of the stack: tracks the boundaries, marks block changes
 * near them and runs the light update on a fixed tick interval.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class StackLightBridge {
    /** Ticks between light updates. */
    private static final int EVERY_TICKS = 5;

    /**
     * The most obsidian blocks a column layout accepts on one side of a boundary. StackBoundary
     * and StackLightLayout derive their y bands from it.
     */
    public static final int MAX_DEPTH = 5;

    /** All live boundaries. Empty when no stack is active. */
    private static List<StackBoundary> boundaries = List.of();

    /** Boundaries per dimension, on either side. Published with {@link #boundaries}. */
    private static volatile Map<ResourceKey<Level>, List<StackBoundary>> byDimension = Map.of();

    private StackLightBridge() {}

    /** Marks the columns and chunks a server-side block change near a boundary may affect. */
    public static void blockChanged(
            Level level,
            BlockPos pos,
            BlockState was,
            BlockState now) {
        // Only server-side changes are tracked.
        if (level.f_46443_) return;
        // A single read of the volatile map. A dimension that belongs to no boundary yields null
        // and is ignored.
        List<StackBoundary> here = byDimension.get(level.m_46472_());
        // Only changes on the server thread count; swaps involving light blocks alone are ignored.
        if (here == null
                || lightOnly(was, now)
                || level.m_7654_() == null
                || !level.m_7654_().m_18695_()) return;
        int y = pos.m_123342_();
        for (StackBoundary boundary : here) {
            // A single-row range, so this asks whether y is one of the rows the layout reads.
            if (boundary.inBand(level.m_46472_(), y, y)) {
                boundary.changed.add(StackLightLayout.column(pos.m_123341_(), pos.m_123343_()));
            }
            // Every chunk within light range of the change.
            if (boundary.inReach(level.m_46472_(), y)) {
                // Chunks within 15 blocks horizontally: x 20 spans chunks 0 to 2 and x 0 spans -1
                // to 0, so 4 to 9 chunks are marked per boundary.
                for (int cx = (pos.m_123341_() - 15) >> 4; cx <= (pos.m_123341_() + 15) >> 4; cx++) {
                    for (int cz = (pos.m_123343_() - 15) >> 4; cz <= (pos.m_123343_() + 15) >> 4; cz++) {
                        boundary.dirty.add(ChunkPos.m_45589_(cx, cz));
                    }
                }
            }
        }
    }

    /** True when a light block replaced, or was replaced by, air, water or another light block. */
    private static boolean lightOnly(
            BlockState was,
            BlockState now) {
        boolean wasLight = was.m_60713_(Blocks.f_152480_);
        boolean nowLight = now.m_60713_(Blocks.f_152480_);
        // Water here is any water state, not only a source, unlike StackLightLayout.open.
        if (wasLight && nowLight) return true;
        if (wasLight)
            return now.m_60795_()
                    || now.m_60713_(
                            Blocks.f_49990_);
        return nowLight
                && (was.m_60795_()
                        || was.m_60713_(
                                Blocks.f_49990_));
    }

    @SubscribeEvent
    public static void onServerTick(
            TickEvent.ServerTickEvent event) {
        // Only the END phase counts, and only when the tick counter from m_129921_ is a multiple
        // of EVERY_TICKS.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server.m_129921_() % EVERY_TICKS != 0) return;
        refreshBoundaries(server);
        if (boundaries.isEmpty()) {
            StackLightSaves.clear();
            return;
        }
        // Runs after the refresh, so queued saved state is matched against the current boundaries,
        // and before any update uses them.
        StackLightSaves.takeQueued(byDimension);
        for (StackBoundary boundary : boundaries) {
            ServerLevel above = server.m_129880_(boundary.above);
            ServerLevel below = server.m_129880_(boundary.below);
            // A boundary whose level is absent keeps its state and is tried again on a later run.
            if (above == null || below == null) continue;
            StackLightUpdate.update(boundary, above, below);
        }
    }

    /** Drops all boundary state when the server stops. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        boundaries = List.of();
        byDimension = Map.of();
        StackLightSaves.clear();
    }

    /** Rebuilds the boundaries from the current stack, keeping an existing boundary where its planes are unchanged. */
    private static void refreshBoundaries(
            MinecraftServer server) {
        // Each pair of consecutive entries forms one boundary, upper first. A stack of n
        // dimensions gives n - 1 boundaries, and a stack of one or none gives an empty list.
        List<DimensionStack.Entry> stack = DimensionStack.stackFor(server.m_129783_());
        List<StackBoundary> fresh = new ArrayList<>();
        for (int i = 0; i + 1 < stack.size(); i++) {
            DimensionStack.Entry upper = stack.get(i);
            DimensionStack.Entry lower = stack.get(i + 1);
            StackBoundary made = new StackBoundary(
                    key(upper.dimension()),
                    upper.minY(),
                    key(lower.dimension()),
                    lower.maxY() - 1);
            // Reusing the old object keeps its cached layouts, placed light and dirty sets. If
            // several old boundaries match, the last one wins.
            StackBoundary kept = made;
            for (StackBoundary old : boundaries) {
                if (old.same(made)) {
                    kept = old;
                }
            }
            fresh.add(kept);
        }
        // StackBoundary keeps Object equality, so this holds only when every entry is the same
        // object in the same order. The maps are therefore rebuilt only when a plane or a
        // dimension changed.
        if (!fresh.equals(boundaries)) {
            boundaries = List.copyOf(fresh);
            Map<ResourceKey<Level>, List<StackBoundary>> map = new HashMap<>();
            for (StackBoundary boundary : fresh) {
                // Each boundary is filed under both of its dimensions, so a middle dimension of
                // the stack lists two boundaries.
                map.computeIfAbsent(boundary.above, k -> new ArrayList<>()).add(boundary);
                map.computeIfAbsent(boundary.below, k -> new ArrayList<>()).add(boundary);
            }
            // Everything is made immutable before the volatile write, so a reader of byDimension
            // never sees a half-filled map.
            map.replaceAll((k, v) -> List.copyOf(v));
            byDimension = Map.copyOf(map);
        }
    }

    private static ResourceKey<Level> key(
            ResourceLocation id) {
        return ResourceKey.m_135785_(Registries.f_256858_, id);
    }

    // Saved chunk data is handled by StackLightSaves.
    @SubscribeEvent
    public static void onChunkDataLoad(
            ChunkDataEvent.Load event) {
        StackLightSaves.load(event);
    }

    @SubscribeEvent
    public static void onChunkDataSave(
            ChunkDataEvent.Save event) {
        StackLightSaves.save(event, byDimension);
    }

    /** Debug lines about the boundaries at the player's position. */
    public static List<String> describe(
            ServerPlayer player) {
        return StackLightDebug.describe(player, byDimension, boundaries);
    }
}
