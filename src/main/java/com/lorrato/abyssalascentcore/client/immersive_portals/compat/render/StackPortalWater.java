/*
 * Decides whether a fluid block on a stack seam row joins the fluid in the dimension across the
 * seam, and keeps that side's drawing current when fluid changes. A query checks the seam row
 * through StackSpace, maps the neighbouring position with the Across value from way(), and reads
 * it in the client world that world() finds. When that world or chunk is missing it falls back to
 * unreadable(). blockChanged and the chunk-load handler mark blocks dirty on the matching row
 * across through redrawAcross, which StackSeamCulling also reuses along with way and world.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.render;

import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import qouteall.imm_ptl.core.ClientWorldLoader;

/// Fluid connections across stack portal seams, judged from the dimension on the other side of the
/// seam when it is loaded client-side, and from this side alone otherwise.
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class StackPortalWater {

    private StackPortalWater() {
    }

    /// Whether the fluid at this position continues through the portal face on the given side.
    public static boolean connectedAcross(Level level, BlockPos pos, Direction toward) {
        return connectedAcross(level, pos, toward, level.m_6425_(pos).m_76152_());
    }

    /// Whether the given fluid at this position continues through the portal face on the given side.
    public static boolean connectedAcross(Level level, BlockPos pos, Direction toward, Fluid fluid) {
        // An empty fluid never connects, and neither does anything that is not at a portal face on
        // that side, so the lookups below run only for fluid on a seam row.
        if (fluid == Fluids.f_76191_ || !StackSpace.atPortalFace(level, pos, toward)) {
            return false;
        }
        StackSpace.Across across = way(level, toward);
        if (across == null) {
            return false;
        }
        ClientLevel other = world(across.dimension());

        // The neighbour one block up or down is mapped through the Across value into the other
        // dimension's coordinates, so a block on the top seam row asks about the block just past
        // the plane across.
        BlockPos there = across.pos(toward == Direction.UP ? pos.m_7494_() : pos.m_7495_());
        if (other == null || !other.m_46805_(there)) {
            // no loaded neighbour to read: judge from this side alone
            return unreadable(level, pos, toward);
        }
        // Only the fluid type across is compared, not its amount or falling state; since the fluid
        // here is non-empty, an empty position across never matches.
        return other.m_6425_(there).m_76152_().m_6212_(fluid);
    }

    /// The fallback when the other side cannot be read: any fluid connects downwards, and only
    /// falling fluid connects upwards.
    private static boolean unreadable(Level level, BlockPos pos, Direction toward) {
        FluidState here = level.m_6425_(pos);
        // This reads the fluid actually at pos, not the one a caller may have passed, so an empty
        // position answers false even when a fluid was given.
        if (here.m_76178_()) {
            return false;
        }
        // Example: a still source block facing UP has no true falling flag, so it is not
        // connected, while the same block facing DOWN is. The property check guards against fluids
        // whose state lacks that flag.
        return toward == Direction.DOWN || (here.m_61138_(FlowingFluid.f_75947_) && here.m_61143_(FlowingFluid.f_75947_));
    }

    /// A fluid change on a seam row redraws the 3x3 area around it on the seam row across.
    public static void blockChanged(ClientLevel level, BlockPos pos, BlockState was, BlockState now) {
        // A change between two fluid-free states cannot alter any connection, so nothing is
        // redrawn.
        if (was.m_60819_().m_76178_() && now.m_60819_().m_76178_()) {
            return;
        }
        int[] row = StackSpace.range(level);
        Direction toward;
        // The top seam row is one below range[1] and the bottom row is range[0]. With a range of 0
        // and 256, y 255 looks UP, y 0 looks DOWN, and any other y returns.
        if (pos.m_123342_() == row[1] - 1) {
            toward = Direction.UP;
        } else if (pos.m_123342_() == row[0]) {
            toward = Direction.DOWN;
        } else {
            return;
        }
        // The x and z bounds are handed across unchanged, so the 3x3 box around the block is
        // redrawn at the same columns in the other dimension.
        redrawAcross(level, toward, pos.m_123341_() - 1, pos.m_123343_() - 1, pos.m_123341_() + 1, pos.m_123343_() + 1);
    }

    /// A freshly loaded chunk redraws the seam rows across, over the chunk and one block around it,
    /// so neighbours there pick up the fluid now present here.
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ClientLevel level)) {
            return;
        }
        ChunkPos chunk = event.getChunk().m_7697_();
        // The box is the chunk widened by one block on each side; chunk 0,0 gives x and z from -1
        // to 16.
        int x0 = chunk.m_45604_() - 1;
        int z0 = chunk.m_45605_() - 1;
        int x1 = chunk.m_45608_() + 1;
        int z1 = chunk.m_45609_() + 1;
        redrawAcross(level, Direction.UP, x0, z0, x1, z1);
        redrawAcross(level, Direction.DOWN, x0, z0, x1, z1);
    }

    static void redrawAcross(ClientLevel level, Direction toward, int x0, int z0, int x1, int z1) {
        StackSpace.Across across = way(level, toward);
        if (across == null) {
            return;
        }
        ClientLevel other = world(across.dimension());
        if (other == null) {
            return;
        }
        LevelRenderer renderer = renderer(other);
        if (renderer == null) {
            return;
        }
        // Going up, the row redrawn across is the plane row itself; going down, it is the row one
        // below the plane.
        int row = toward == Direction.UP ? across.toPlane() : across.toPlane() - 1;
        renderer.m_109494_(x0, row, z0, x1, row, z1);
    }

    static StackSpace.Across way(Level level, Direction toward) {
        int[] row = StackSpace.range(level);
        // UP asks about the first row above this level's range and DOWN about the row just below
        // it, so both ask about positions outside the level's own range.
        return toward == Direction.UP
                ? StackSpace.across(level, row[1])
                : StackSpace.across(level, row[0] - 1);
    }

    /// The player's own level first, otherwise the world imm_ptl has loaded for that dimension;
    /// null when neither has it.
    static ClientLevel world(ResourceKey<Level> dimension) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ != null && minecraft.f_91073_.m_46472_().equals(dimension)) {
            return minecraft.f_91073_;
        }
        try {
            return ClientWorldLoader.getOptionalWorld(dimension);
        } catch (RuntimeException | LinkageError im_ptl_gone) {
            return null;
        }
    }

    private static LevelRenderer renderer(ClientLevel level) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Identity, not dimension key, selects the main renderer; any other level's renderer comes
        // from imm_ptl's map keyed by its dimension.
        if (level == minecraft.f_91073_) {
            return minecraft.f_91060_;
        }
        try {
            return ClientWorldLoader.worldRendererMap.get(level.m_46472_());
        } catch (RuntimeException | LinkageError im_ptl_gone) {
            return null;
        }
    }

    /// The whole seam in one line: where the block stands, which way and this level's own range,
    /// what dimension and position lie across, and how the fluid there was judged.
    public static String diagnose(Level level, BlockPos pos, Direction toward) {
        StringBuilder out = new StringBuilder();
        int[] row = StackSpace.range(level);
        out.append(pos).append(' ').append(toward)
           .append(" in ").append(level.m_46472_().m_135782_())
           .append(" (its own range ").append(row[0]).append("..").append(row[1]).append(')');
        if (!StackSpace.atPortalFace(level, pos, toward)) {
            return out.append(": not at a portal face that way (wrong row, or nothing that side of the stack)").toString();
        }
        StackSpace.Across across = way(level, toward);
        if (across == null) {
            return out.append(": at a portal row, but no dimension across it").toString();
        }
        out.append(" -> ").append(across.dimension().m_135782_());
        ClientLevel other = world(across.dimension());
        String fallback = " -> judged from this side alone: "
                + (unreadable(level, pos, toward) ? "connected" : "not connected");
        if (other == null) {
            return out.append(": that dimension is not loaded client-side").append(fallback).toString();
        }
        BlockPos there = across.pos(toward == Direction.UP ? pos.m_7494_() : pos.m_7495_());
        out.append(' ').append(there);
        if (!other.m_46805_(there)) {
            return out.append(": its chunk is not loaded there").append(fallback).toString();
        }
        FluidState across_side = other.m_6425_(there);
        // A non-empty fluid across is reported as connected only when connectedAcross agrees, which
        // compares it to the fluid at pos.
        String fluid = across_side.m_76178_() ? "empty" : String.valueOf(ForgeRegistries.FLUIDS.getKey(across_side.m_76152_()));
        return out.append(": ").append(fluid)
           .append(across_side.m_76178_() ? " (no fluid: not connected)"
                   : connectedAcross(level, pos, toward) ? " (connected)" : " (not connected)")
           .toString();
    }
}
