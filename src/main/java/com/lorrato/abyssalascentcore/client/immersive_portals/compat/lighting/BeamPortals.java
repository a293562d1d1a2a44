/*
 * Gathers every lighting-related query against Immersive Portals into one stateless helper, and
 * keeps no state between calls. near merges the global portals with the nearby ones and filters
 * the result. destination, entry and scale each answer one question about a single portal. through
 * wraps a portal's point and direction transforms around an existing FloodlightModel.Through
 * chain, so repeated calls extend the chain one portal at a time.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting;

import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.IPMcHelper;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * The seam into Immersive Portals for the lighting effects: portal lookup, destination worlds and exit geometry.
 */
public final class BeamPortals {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private BeamPortals() {
    }

    /**
     * Every portal, global or nearby, that is visible, has {@code center} in front of its plane within {@code radius}, and opens onto a
     * loaded world. Any failure inside Immersive Portals yields an empty list.
     */
    public static List<Portal> near(ClientLevel level, Vec3 center, double radius) {
        List<Portal> result = new ArrayList<>();
        try {
            // The global list is allowed to be null, in which case only nearby portals are used.
            List<Portal> global = GlobalPortalStorage.getGlobalPortals(level);
            if (global != null) {
                result.addAll(global);
            }
            // The always-true predicate accepts every nearby portal, because the filtering for
            // both sources happens in one place below.
            result.addAll(IPMcHelper.getNearbyPortalList(level, center, radius, portal -> true));
            // Global portals are not bounded by radius until this point, so the distance-to-plane
            // test is what drops far global portals.
            result.removeIf(portal ->
                    !portal.isVisible()
                            || !portal.isInFrontOfPortal(center)
                            || portal.getDistanceToPlane(center) > radius
                            || destination(portal) == null);
            return result;
        }
        catch (RuntimeException | LinkageError ignored) {
            return List.of();
        }
    }

    /** The world the portal opens onto, or {@code null} while it's unloaded. */
    @Nullable
    public static ClientLevel destination(Portal portal) {
        return ClientWorldLoader.getOptionalWorld(portal.getDestDim());
    }

    /** Where the segment {@code from → to} enters the portal, or {@code null} if it misses. */
    @Nullable
    public static Vec3 entry(Portal portal, Vec3 from, Vec3 to) {
        return portal.rayTrace(from, to);
    }

    /** How large things are on the destination side relative to this side. */
    public static double scale(Portal portal) {
        return portal.getScale();
    }

    /**
     * Extends a projection's chain through {@code portal} to the other side. The lens stays at the start of the chain; place and
     * direction transforms are composed with the portal's own.
     */
    public static FloodlightModel.Through through(ClientLevel from, Portal portal, @Nullable FloodlightModel.Through base) {
        // The chain keeps the world it started in: with a base, cell is the base's from(), not
        // this hop's from.
        ClientLevel cell = base != null ? base.from() : from;
        // The base transform runs first and this portal's second; for portals A then B, a point p
        // becomes B.transformPoint(A.transformPoint(p)).
        UnaryOperator<Vec3> place = base != null
                ? p -> portal.transformPoint(base.place().apply(p))
                : portal::transformPoint;
        UnaryOperator<Vec3> direction = base != null
                ? d -> portal.transformLocalVec(base.direction().apply(d))
                : portal::transformLocalVec;
        // The exit geometry comes from this portal alone, with width and height halved into
        // half-extents.
        return new FloodlightModel.Through(
                cell, place, direction,
                portal.getDestPos(),
                portal.getContentDirection(),
                portal.getOriginPos(),
                portal.getNormal(),
                portal.axisW, portal.axisH,
                portal.width / 2, portal.height / 2);
    }
}
