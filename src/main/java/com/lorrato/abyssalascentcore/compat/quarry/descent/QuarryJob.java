/*
 * Holds the state of one quarry's dig job between ticks. Only home and quarry are fixed by the
 * constructor. Every other field and collection is read and written directly by classes in the
 * same package, such as the drops list that QuarryDrops.addDrop fills and deliverDrops empties in
 * batches.
 */
package com.lorrato.abyssalascentcore.compat.quarry.descent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * State of one quarry's dig job, kept across ticks.
 */
final class QuarryJob {
    /**
     * The level holding the quarry block; deliverDrops looks it up on the server and delivers
     * nothing while it is missing.
     */
    final ResourceKey<Level> home;
    /** The quarry block; drops are delivered there. */
    final BlockPos quarry;
    /** The quarry's dig area. */
    AABB box;
    /** The dimension the smasher currently works in. */
    ResourceKey<Level> working;
    boolean finished;
    long finishedAt;
    long credit;
    int owed;
    long lastCounted;
    boolean reached;
    boolean workingExhausted;
    long nextTargetSearch;
    String variant = "";
    final Map<ResourceKey<Level>, Set<Long>> upperCache = new HashMap<>();
    boolean upperDirty = true;
    boolean upperIncomplete;
    boolean calculating;
    boolean layerUsedUp;
    ResourceKey<Level> knownFor;
    final Map<Long, Integer> chunkState = new HashMap<>();
    UUID topSmasher;
    final Set<ResourceKey<Level>> above = new HashSet<>();
    final Set<ResourceKey<Level>> changed = new HashSet<>();
    ResourceKey<Level> targetDim;
    final Map<ResourceKey<Level>, Float> shifts = new HashMap<>();
    final ArrayDeque<BlockPos> removing = new ArrayDeque<>();
    final Set<Long> lavaTargets = new HashSet<>();
    /** Drops waiting for delivery at the quarry, merged per item by addDrop. */
    final List<ItemStack> drops = new ArrayList<>();
    final Map<ResourceKey<Level>, UUID> proxies = new HashMap<>();

    /**
     * Every collection starts empty; only the two identifying fields are set here.
     */
    QuarryJob(ResourceKey<Level> home, BlockPos quarry) {
        this.home = home;
        this.quarry = quarry;
    }
}
