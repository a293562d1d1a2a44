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

        VerticalConnectingPortal down = new VerticalConnectingPortal(VerticalConnectingPortal.entityType, upperLevel);
        down.setOriginPos(new Vec3(0, floor, 0));
        down.setDestinationDimension(lower.dimension);
        down.setDestination(new Vec3(0, ceiling, 0));
        down.setOrientationAndSize(new Vec3(0, 0, 1), new Vec3(1, 0, 0), PORTAL_SIZE, PORTAL_SIZE);
        down.setScaleTransformation(lower.scale / upper.scale);
        GlobalPortalStorage.get(upperLevel).addPortal(down);

        VerticalConnectingPortal up = new VerticalConnectingPortal(VerticalConnectingPortal.entityType, lowerLevel);
        up.setOriginPos(new Vec3(0, ceiling, 0));
        up.setDestinationDimension(upper.dimension);
        up.setDestination(new Vec3(0, floor, 0));
        up.setOrientationAndSize(new Vec3(1, 0, 0), new Vec3(0, 0, 1), PORTAL_SIZE, PORTAL_SIZE);
        up.setScaleTransformation(upper.scale / lower.scale);
        GlobalPortalStorage.get(lowerLevel).addPortal(up);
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
