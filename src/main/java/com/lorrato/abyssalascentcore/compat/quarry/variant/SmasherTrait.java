/*
 * Describes how one smasher variant differs from the stock smasher through default methods that
 * each return a neutral value: false flags, factors of 1.0, zero speed and trim, -1 dwell, reach
 * 1, null predicates and ability, drops passed through unchanged and an afterSmash that does
 * nothing. An implementation overrides only the queries it changes and inherits the rest.
 */
package com.lorrato.abyssalascentcore.compat.quarry.variant;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Per-variant smasher behaviour. Every query defaults to the inert value of a
 * plain stock smasher; a variant overrides the ones it changes.
 */
public interface SmasherTrait {

    default boolean lavaProof() {
        return false;
    }

    default boolean fireImmune() {
        return false;
    }

    default double slowdown() {
        return 1.0D;
    }

    /** {@code null} by default. */
    default Predicate<BlockState> allows() {
        // Null rather than an always-true predicate, so a caller must check for null before
        // testing a state.
        return null;
    }

    /** {@code null} by default. */
    default Predicate<BlockState> targets() {
        return null;
    }

    default boolean wholeLayer(BlockState state) {
        return false;
    }

    default boolean leavesPlug(BlockState state) {
        return false;
    }

    default boolean quickRetract(BlockState state) {
        return false;
    }

    default boolean clearLayer(ServerLevel level, BlockPos target, AABB box, int top,
                        Set<Long> excluded, boolean calculated) {
        return false;
    }

    default String ability() {
        return null;
    }

    default double blocksPerSecond() {
        return 0.0d;
    }

    default boolean changesDrops() {
        return false;
    }

    /** Maps the collected drops; unchanged by default. */
    default List<ItemStack> processDrops(ServerLevel level, List<ItemStack> drops) {
        // Returns the very same list, so under the default a caller that mutates the result also
        // mutates its input.
        return drops;
    }

    /**
     * A factor applied to the descent's ease-out tail.
     */
    default double easeScale() {
        return 1.0d;
    }

    default int hoverTrim() {
        return 0;
    }

    default int dwell() {
        return -1;
    }

    default int reach() {
        return 1;
    }

    default void afterSmash(ServerLevel level, BlockPos broken, AABB box, Set<Long> excluded, boolean calculated) {
    }
}
