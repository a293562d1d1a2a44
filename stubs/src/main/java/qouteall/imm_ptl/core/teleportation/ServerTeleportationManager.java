// Stand-in for Immersive Portals' ServerTeleportationManager: moves entities through portals on the server.
package qouteall.imm_ptl.core.teleportation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import qouteall.imm_ptl.core.portal.Portal;

import java.util.ArrayList;
import java.util.List;

public class ServerTeleportationManager {
    /** A teleport to another dimension, waiting for the host to move the entity. */
    public record Pending(Portal portal, Entity entity, Vec3 destination) {}

    private final List<Pending> pending = new ArrayList<>();

    public void startTeleportingRegularEntity(Portal portal, Entity entity) {
        Vec3 destination = portal.transformPoint(entity.m_20182_());
        if (portal.getDestDim() != null && portal.getDestDim().equals(entity.m_9236_().m_46472_())) {
            entity.m_6034_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        } else {
            pending.add(new Pending(portal, entity, destination));
        }
    }

    public List<Pending> takePending() {
        List<Pending> taken = new ArrayList<>(pending);
        pending.clear();
        return taken;
    }
}
