// Stand-in for Immersive Portals' ImmPtlChunkTickets: the portal chunk tickets held in one server level.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.server.level.ServerLevel;

import java.util.Map;
import java.util.WeakHashMap;

public class ImmPtlChunkTickets {
    private static final Map<ServerLevel, ImmPtlChunkTickets> TICKETS = new WeakHashMap<>();

    private boolean isValid = true;

    public static synchronized ImmPtlChunkTickets get(ServerLevel world) {
        return TICKETS.computeIfAbsent(world, w -> new ImmPtlChunkTickets());
    }

    public static synchronized void onWorldUnload(ServerLevel world) {
        ImmPtlChunkTickets tickets = TICKETS.remove(world);
        if (tickets != null) tickets.isValid = false;
    }
}
