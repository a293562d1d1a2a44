/*
 * Maps the position of a sound in the dimension the player is remotely pointing into onto a point
 * in the player's own dimension. The dimension stack is tried first: if it can place both the
 * sound's height and the listener's height, only the height is remapped and x and z are kept.
 * Otherwise the position is carried through portals. Portals in the player's level that lead to
 * the pointed dimension are tried backwards first. Only if none match are portals in the client
 * level that lead to the player's dimension tried forwards. Whichever result lies nearest the
 * listener's eyes is kept.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.sound;

import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.IPMcHelper;
import qouteall.imm_ptl.core.block_manipulation.BlockManipulationClient;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * Moves a position in the remotely pointed dimension into the listener's own dimension,
 * so a sound there can be heard from here.
 */
public final class PortalSounds {

    private PortalSounds() { }

    /**
     * Where the position belongs in the listener's own dimension, or null when it cannot be
     * placed. When the dimension stack knows both dimensions, the position keeps its depth
     * difference to the listener. Otherwise it is carried through a portal; where several
     * lead there, the one whose result is nearest the listener wins.
     */
    @Nullable
    public static Vec3 toOwnDimension(Vec3 sound) {
        ResourceKey<Level> there = BlockManipulationClient.remotePointedDim;
        var mc = Minecraft.m_91087_();
        var player = mc.f_91074_;
        // Without a pointed dimension or a player there is nothing to map from or to, so the
        // caller gets null.
        if (there == null || player == null) {
            return null;
        }
        Level here = player.m_9236_();
        ResourceKey<Level> you = here.m_46472_();
        Vec3 listener = player.m_146892_();

        List<DimensionStack.Entry> stack = DimensionStack.clientStack();
        if (!stack.isEmpty()) {
            double away = DimensionStack.distanceFromTop(stack, there.m_135782_(), sound.f_82480_);
            double back = DimensionStack.distanceFromTop(stack, you.m_135782_(), listener.f_82480_);
            // A NaN from either lookup means that dimension or height is not on the stack, and the
            // portal search is used instead.
            if (!Double.isNaN(away) && !Double.isNaN(back)) {
                // Both depths are measured from the top of the stack, so the sound ends as far
                // below the listener as it lies deeper. With away 10 and back 4 it is placed 6
                // blocks below the listener's eye height.
                return new Vec3(sound.f_82479_, listener.f_82480_ - (away - back), sound.f_82481_);
            }
        }

        Vec3 best = null;
        double nearest = Double.MAX_VALUE;
        // Squared distances are enough to pick the nearest, and best stays null when no portal
        // leads to the pointed dimension.
        for (Portal portal : portalsIn(here)) {
            if (portal.getDestDim() == there) {
                // These portals lead from here to there, so the inverse transform takes the sound
                // back to this side.
                Vec3 own = portal.inverseTransformPoint(sound);
                double distance = own.m_82557_(listener);
                if (distance < nearest) {
                    nearest = distance;
                    best = own;
                }
            }
        }
        if (best == null) {
            // No portal here leads there: try the portals of the client level that lead here.
            Level there2 = mc.f_91073_;
            if (there2 != null) {
                for (Portal portal : portalsIn(there2)) {
                    if (portal.getDestDim() == you) {
                        // Here the portal leads into the listener's dimension, so the forward
                        // transform is used. nearest is still Double.MAX_VALUE, because this loop
                        // runs only when the first found nothing.
                        Vec3 own = portal.transformPoint(sound);
                        double distance = own.m_82557_(listener);
                        if (distance < nearest) {
                            nearest = distance;
                            best = own;
                        }
                    }
                }
            }
        }
        return best;
    }

    /**
     * The level's global portals come first, then the portals near the player. The nearby search
     * is centred on the player's position whichever level is passed.
     */
    private static List<Portal> portalsIn(Level level) {
        List<Portal> portals = new ArrayList<>();
        List<Portal> global = GlobalPortalStorage.getGlobalPortals(level);
        // A null global list is treated as empty.
        if (global != null) {
            portals.addAll(global);
        }
        var player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            // Every portal within 32 blocks of the player.
            portals.addAll(IPMcHelper.getNearbyPortalList(level, player.m_20182_(), 32, portal -> true));
        }
        return portals;
    }
}
