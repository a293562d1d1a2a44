// Stand-in for Immersive Portals' GlobalPortalStorage: the per-dimension list of global portals.
package qouteall.imm_ptl.core.portal.global_portals;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import qouteall.imm_ptl.core.ducks.IEClientWorld;
import qouteall.imm_ptl.core.portal.Portal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GlobalPortalStorage {
    private static final Map<ServerLevel, GlobalPortalStorage> STORAGES = new WeakHashMap<>();

    public final List<Portal> data = new ArrayList<>();
    private final ServerLevel world;
    private int version;

    private GlobalPortalStorage(ServerLevel world) {
        this.world = world;
    }

    public static synchronized GlobalPortalStorage get(ServerLevel world) {
        return STORAGES.computeIfAbsent(world, GlobalPortalStorage::new);
    }

    /** The global portals of a level: the storage's list on the server, the synced list on a client. */
    public static List<Portal> getGlobalPortals(Level world) {
        if (world instanceof ServerLevel server) return get(server).data;
        if (world instanceof IEClientWorld client) return client.getGlobalPortals();
        return List.of();
    }

    /** The global portal syncs the client received, latest per dimension. */
    public static final Map<ResourceKey<Level>, CompoundTag> RECEIVED = new java.util.LinkedHashMap<>();

    /** Client side: takes the server's sync of a dimension's global portals. */
    public static void receiveGlobalPortalSync(ResourceKey<Level> dimension, CompoundTag tag) {
        RECEIVED.put(dimension, tag);
    }

    public void addPortal(Portal portal) {
        data.add(portal);
        onDataChanged();
    }

    public void onDataChanged() {
        version++;
        data.forEach(Portal::updateCache);
    }

    public int getVersion() { return version; }

    public ServerLevel getWorld() { return world; }
}
