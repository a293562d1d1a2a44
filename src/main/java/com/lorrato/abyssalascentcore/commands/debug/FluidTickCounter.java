/*
 * Holds a global, static tally of fluid ticks for one recording window. start clears the tally and
 * sets the counting flag, callers pass each tick to record, and stop clears the flag, collects
 * every chunk's Spot into a list and clears the tally. The tally is kept per dimension, then per
 * chunk through a map keyed by the packed chunk position.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/**
 * While armed, counts recorded fluid ticks per chunk and dimension, split into water and lava.
 */
public final class FluidTickCounter {

  private FluidTickCounter() {
  }

  /**
   * Volatile so that a change from start or stop is seen by any thread that reads counting().
   */
  private static volatile boolean counting;
  /**
   * Maps each dimension to a map of packed chunk key to Spot; it is empty outside a recording
   * window.
   */
  private static final Map<ResourceKey<Level>, Long2ObjectMap<Spot>> SPOTS = new HashMap<>();

  public static boolean counting() {
    return counting;
  }

  /** Arms the counter on a clean slate. */
  public static void start() {
    // Clears first, so counts from an earlier window that was never stopped do not leak in.
    SPOTS.clear();
    counting = true;
  }

  /** Disarms and hands over everything recorded since {@link #start}. */
  public static List<Spot> stop() {
    // The flag goes down before the tally is collected and cleared, so the returned list holds
    // everything recorded up to this call.
    counting = false;
    List<Spot> result = new ArrayList<>();
    // The returned list is flat, so each Spot carries its own dimension and chunk.
    for (Long2ObjectMap<Spot> perDimension : SPOTS.values()) {
      result.addAll(perDimension.values());
    }
    SPOTS.clear();
    return result;
  }

  /** Counts one fluid tick at {@code pos} in its chunk's spot. */
  public static void record(ServerLevel level, BlockPos pos, Fluid fluid) {
    ChunkPos chunk = new ChunkPos(pos);
    // The first tick in a new dimension creates that dimension's map, and the first tick in a
    // chunk creates its Spot keyed by the packed chunk coordinates.
    Spot spot = SPOTS.computeIfAbsent(level.m_46472_(), dimension -> new Long2ObjectOpenHashMap<>())
        .computeIfAbsent(chunk.m_45588_(), key -> new Spot(level.m_46472_(), chunk));
    spot.ticks++;
    // A fluid that is in neither the water tag nor the lava tag adds only to ticks, so ticks is
    // always at least water plus lava. Three water ticks and one in neither tag give ticks 4,
    // water 3 and lava 0.
    if (fluid.m_205067_(FluidTags.f_13131_)) {
      spot.water++;
    } else if (fluid.m_205067_(FluidTags.f_13132_)) {
      spot.lava++;
    }
    // An immutable copy, so a mutable position passed in cannot change the value afterwards.
    spot.last = pos.m_7949_();
  }

  /** One chunk's counts within the recorded window. */
  public static final class Spot {

    public final ResourceKey<Level> dimension;
    public final ChunkPos chunk;
    /** All fluid ticks recorded in this chunk while armed. */
    public int ticks;
    /**
     * Ticks of water-tagged fluids in this chunk.
     */
    public int water;
    /**
     * Ticks of lava-tagged fluids in this chunk.
     */
    public int lava;
    /** Last position recorded in this chunk. */
    public BlockPos last = BlockPos.f_121853_;

    /**
     * Package-private, so Spots are created only by record within this package, though the
     * counters stay public and mutable.
     */
    Spot(ResourceKey<Level> dimension, ChunkPos chunk) {
      this.dimension = dimension;
      this.chunk = chunk;
    }
  }
}
