/*
 * Hides the up or down face of a block on a stack seam row when the block at the matching position
 * across the seam can occlude and fully covers the opposite face. hidden first resolves the real
 * level behind a render view and compares the y with the seam rows that rowsFor caches. It then
 * reuses StackPortalWater's way and world lookups to read the block across. blockChanged keeps the
 * other side current by redrawing one column there when a seam block's type or occlusion changes.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.render;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import java.lang.reflect.Field;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/// Hides the top or bottom face of a block on a stack portal seam row when the block across the
/// seam is opaque and fully covers the opposite face.
public final class StackSeamCulling {

    /**
     * Single-entry cache, replaced whenever the level or its stack differs from the last call.
     */
    private static volatile Rows rows;
    private static volatile Class<?> sliceClass;
    /**
     * Public "world" field of sliceClass, looked up again only when a view of another class
     * arrives.
     */
    private static volatile Field worldField;

    private StackSeamCulling() {
    }

    /// Whether this face lies on a portal seam and is covered by the block across it.
    public static boolean hidden(BlockGetter level, BlockState self, BlockPos pos, Direction toward) {
        // Side faces never cross a seam, and the config switch turns all culling off.
        if (toward != Direction.UP && toward != Direction.DOWN || !PerformanceConfig.stackSeamCulling()) {
            return false;
        }
        Level world = resolve(level);
        if (world == null) {
            return false;
        }
        Rows mine = rowsFor(world);
        // Only the top row can hide its up face, and only the bottom row its down face.
        if (pos.m_123342_() != (toward == Direction.UP ? mine.upRow : mine.downRow)) {
            return false;
        }
        StackSpace.Across across = StackPortalWater.way(world, toward);
        if (across == null) {
            return false;
        }
        ClientLevel other = StackPortalWater.world(across.dimension());
        if (other == null) {
            return false;
        }
        BlockPos there = across.pos(toward == Direction.UP ? pos.m_7494_() : pos.m_7495_());
        if (!other.m_46805_(there)) {
            return false;
        }
        BlockState across_state = other.m_8055_(there);
        // Example: facing UP, the block across is tested on its DOWN face. A full block there
        // hides the face; a block that cannot occlude, or whose occlusion shape leaves that face
        // partly open, does not.
        return across_state.m_60815_()
           && Block.m_49918_(across_state.m_60768_(other, there), toward.m_122424_());
    }

    /// A change of block or opacity on a seam row redraws the matching column on the seam row
    /// across, whose face may now be hidden or shown.
    public static void blockChanged(ClientLevel level, BlockPos pos, BlockState was, BlockState now) {
        // Only a change of block or of the occlusion flag can flip a face across; a state change
        // within the same block that keeps the flag is ignored.
        if (!PerformanceConfig.stackSeamCulling() || was.m_60734_() == now.m_60734_() && was.m_60815_() == now.m_60815_()) {
            return;
        }
        int[] row = StackSpace.range(level);
        Direction toward;
        if (pos.m_123342_() == row[1] - 1) {
            toward = Direction.UP;
        } else if (pos.m_123342_() == row[0]) {
            toward = Direction.DOWN;
        } else {
            return;
        }
        // Only the single column across, at the same x and z, is redrawn, since only the face
        // directly opposite can change.
        StackPortalWater.redrawAcross(level, toward, pos.m_123341_(), pos.m_123343_(), pos.m_123341_(), pos.m_123343_());
    }

    /// The seam rows of this level, cached for the last level and stack seen. A side with no
    /// dimension across gets a row no block can stand on, so nothing is hidden there.
    private static Rows rowsFor(Level level) {
        Rows current = rows;
        Object stack = DimensionStack.stackFor(level);
        // The cache matches level and stack by identity, so a new stack object for the same level
        // forces a recompute.
        if (current != null && current.level == level && current.stack == stack) {
            return current;
        }
        int[] range = StackSpace.range(level);
        int upRow = StackSpace.across(level, range[1]) != null ? range[1] - 1 : Integer.MIN_VALUE;
        int downRow = StackSpace.across(level, range[0] - 1) != null ? range[0] : Integer.MIN_VALUE;
        Rows fresh = new Rows(level, stack, downRow, upRow);
        rows = fresh;
        return fresh;
    }

    /// The level behind the view: either the view itself, or a level held in a public "world"
    /// field of the view's class; null otherwise.
    private static Level resolve(BlockGetter level) {
        if (level instanceof Level direct) {
            return direct;
        }
        // any reflection failure just means nothing is hidden
        try {
            Class<?> klass = level.getClass();
            if (klass != sliceClass) {
                // Throws NoSuchFieldException when the class has no public world field, and the
                // catch turns that into null.
                worldField = klass.getField("world");
                sliceClass = klass;
            }
            return worldField.get(level) instanceof Level world ? world : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private record Rows(Level level, Object stack, int downRow, int upRow) {
    }
}
