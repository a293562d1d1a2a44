// Stand-in for Immersive Portals' IPMcHelper: finding the portals near a point or an entity.
package qouteall.imm_ptl.core;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import qouteall.imm_ptl.core.portal.Portal;

import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;

public final class IPMcHelper {
    private IPMcHelper() {}

    public static List<Portal> getNearbyPortalList(Level world, Vec3 pos, double range, Predicate<Portal> predicate) {
        AABB box = new AABB(pos.f_82479_ - range, pos.f_82480_ - range, pos.f_82481_ - range,
                pos.f_82479_ + range, pos.f_82480_ + range, pos.f_82481_ + range);
        return world.m_6443_(Portal.class, box, predicate);
    }

    public static Stream<Portal> getNearbyPortals(Entity center, double range) {
        return getNearbyPortalList(center.m_9236_(), center.m_20182_(), range, portal -> true).stream();
    }
}
