/*
 * Collects the portals near a floodlight that lead to a known client level, and tests whether a
 * beam segment enters one. portalsAhead takes BeamPortals' portals within the distance of the
 * origin and drops those without a destination. It wraps each remaining portal in a Lead with its
 * far level, Through mapping and scale, available both in order and by portal. The walker calls
 * entry on a Lead to find where its ray crosses.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting.BeamPortals;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import qouteall.imm_ptl.core.portal.Portal;

/** The portals near a floodlight that lead to another client level. */
final class FloodlightPortals {
    /** Tolerance on the portal's half extents when testing an entry point. */
    private static final double PORTAL_LEEWAY = 0.001;

    static final double PAST_PORTAL = 0.001;

    private FloodlightPortals() {}

    /** The portals near the origin whose destination level is known, as a list and by portal. */
    static PortalsAhead portalsAhead(
        ClientLevel level, Vec3 origin, double distance, @Nullable FloodlightModel.Through before) {
        List<Lead> near = new ArrayList<>();
        // An IdentityHashMap, so two portals that compare equal still get separate entries.
        Map<Portal, Lead> leads = new IdentityHashMap<>();
        for (Portal portal : BeamPortals.near(level, origin, distance)) {
            ClientLevel far = BeamPortals.destination(portal);
            if (far != null) {
                Lead lead = new Lead(portal, far, BeamPortals.through(level, portal, before), BeamPortals.scale(portal));
                near.add(lead);
                leads.put(portal, lead);
            }
        }
        return new PortalsAhead(near, leads);
    }

    record Lead(Portal portal, ClientLevel far, FloodlightModel.Through through, double scale) {
        /**
         * Where the segment enters this portal from its front side, or null if
         * it does not cross the plane front to back or misses the portal's extent.
         */
        @Nullable
        Vec3 entry(Vec3 from, Vec3 to) {
            FloodlightModel.Through side = through;
            // before and after are the signed distances of the two ends from the plane along
            // nearNormal. Only before > 0 and after < 0 counts, so touching the plane or crossing
            // back to front returns null.
            double before = from.m_82546_(side.nearCentre()).m_82526_(side.nearNormal());
            double after = to.m_82546_(side.nearCentre()).m_82526_(side.nearNormal());
            if (before <= 0 || after >= 0) {
                return null;
            }
            // Interpolates to the plane: with before 2 and after -1, the crossing lies 2/3 of the
            // way from from to to.
            Vec3 at = from.m_82549_(to.m_82546_(from).m_82490_(before / (before - after)));
            Vec3 local = at.m_82546_(side.nearCentre());
            // Dot products with nearWidth and nearHeight must stay within the half extents plus
            // 0.001.
            boolean inside = Math.abs(local.m_82526_(side.nearWidth())) <= side.halfWidth() + PORTAL_LEEWAY
                && Math.abs(local.m_82526_(side.nearHeight())) <= side.halfHeight() + PORTAL_LEEWAY;
            return inside ? at : null;
        }
    }

    record PortalsAhead(
        List<Lead> near,
        Map<Portal, Lead> leads) {
    }
}
