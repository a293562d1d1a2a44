// Stand-in for Immersive Portals' PortalUtils: ray tests against the portals around an entity.
package qouteall.imm_ptl.core.portal;

import com.mojang.datafixers.util.Pair;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import qouteall.imm_ptl.core.IPMcHelper;

import java.util.Optional;
import java.util.function.Predicate;

public final class PortalUtils {
    private PortalUtils() {}

    /** The nearest portal hit by the entity's view ray within {@code maxDistance}, with the hit point. */
    public static Optional<Pair<Portal, Vec3>> raytracePortalFromEntityView(
            Entity entity, float partialTick, double maxDistance, boolean includeGlobalPortal,
            Predicate<Portal> predicate) {
        Vec3 from = entity.m_20299_(partialTick);
        Vec3 to = from.m_82549_(entity.m_20252_(partialTick).m_82490_(maxDistance));
        Portal best = null;
        Vec3 bestHit = null;
        double bestDistance = Double.MAX_VALUE;
        java.util.List<Portal> candidates = new java.util.ArrayList<>(
                IPMcHelper.getNearbyPortalList(entity.m_9236_(), from, maxDistance, predicate));
        if (includeGlobalPortal) {
            for (Portal portal : qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage.getGlobalPortals(entity.m_9236_())) {
                if (predicate.test(portal)) candidates.add(portal);
            }
        }
        for (Portal portal : candidates) {
            Vec3 hit = portal.rayTrace(from, to);
            if (hit != null && hit.m_82554_(from) < bestDistance) {
                best = portal;
                bestHit = hit;
                bestDistance = hit.m_82554_(from);
            }
        }
        return best == null ? Optional.empty() : Optional.of(Pair.of(best, bestHit));
    }
}
