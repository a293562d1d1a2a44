// Stand-in for Immersive Portals' DimStackManagement: applies the chosen dimension stack once the server's levels exist.
package qouteall.imm_ptl.peripheral.dim_stack;

import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public final class DimStackManagement {
    @Nullable public static DimStackInfo dimStackToApply = null;

    private DimStackManagement() {}

    public static void onServerCreatedWorlds(MinecraftServer server) {
        if (dimStackToApply != null) {
            dimStackToApply.apply();
            dimStackToApply = null;
        }
    }
}
