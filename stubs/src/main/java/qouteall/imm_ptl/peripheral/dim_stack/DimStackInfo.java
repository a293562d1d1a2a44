// Stand-in for Immersive Portals' DimStackInfo: a dimension stack, and the vertical portals that join two of its entries.
package qouteall.imm_ptl.peripheral.dim_stack;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.ServerLifecycleHooks;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;

import java.util.ArrayList;
import java.util.List;

public class DimStackInfo {
    /** Side length of the floor and ceiling portals: they cover the whole world. */
    private static final double PORTAL_SIZE = 23333333;

    public final List<DimStackEntry> entries = new ArrayList<>();
    public boolean loop;

    public DimStackInfo(List<DimStackEntry> entries, boolean loop) {
        this.entries.addAll(entries);
        this.loop = loop;
    }

    /** Puts a floor portal in {@code upper} leading down to {@code lower}, and a ceiling portal in {@code lower} leading back up. */
    public static void createConnectionBetween(DimStackEntry upper, DimStackEntry lower, boolean isLoop) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || !upper.connectsNext || !lower.connectsPrevious) return;
        ServerLevel upperLevel = server.m_129880_(upper.dimension);
        ServerLevel lowerLevel = server.m_129880_(lower.dimension);
        if (upperLevel == null || lowerLevel == null) return;
        int floor = upper.bottomY != null ? upper.bottomY : upperLevel.m_141937_();
        int ceiling = lower.topY != null ? lower.topY : lowerLevel.m_151558_();

        addPortal(upperLevel, floor, lower, ceiling, new Vec3(0, 0, 1), new Vec3(1, 0, 0), lower.scale / upper.scale);
        addPortal(lowerLevel, ceiling, upper, floor, new Vec3(1, 0, 0), new Vec3(0, 0, 1), upper.scale / lower.scale);
    }

    /** Adds to {@code level} a world-wide vertical portal at height {@code y} leading to height {@code destY} of {@code to}'s dimension. */
    private static void addPortal(ServerLevel level, int y, DimStackEntry to, int destY, Vec3 axisW, Vec3 axisH, double scale) {
        VerticalConnectingPortal portal = new VerticalConnectingPortal(VerticalConnectingPortal.entityType, level);
        portal.setOriginPos(new Vec3(0, y, 0));
        portal.setDestinationDimension(to.dimension);
        portal.setDestination(new Vec3(0, destY, 0));
        portal.setOrientationAndSize(axisW, axisH, PORTAL_SIZE, PORTAL_SIZE);
        portal.setScaleTransformation(scale);
        GlobalPortalStorage.get(level).addPortal(portal);
    }

    /** Joins every pair of neighbouring entries, and the last to the first when the stack loops. */
    public void apply() {
        for (int i = 0; i + 1 < entries.size(); i++) {
            createConnectionBetween(entries.get(i), entries.get(i + 1), false);
        }
        if (loop && entries.size() > 1) {
            createConnectionBetween(entries.get(entries.size() - 1), entries.get(0), true);
        }
    }
}
