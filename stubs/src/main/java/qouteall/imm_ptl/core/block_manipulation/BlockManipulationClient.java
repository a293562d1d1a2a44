// Stand-in for Immersive Portals' BlockManipulationClient: the block the client points at through a portal.
package qouteall.imm_ptl.core.block_manipulation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import qouteall.imm_ptl.core.ClientWorldLoader;

import java.util.function.Supplier;

public final class BlockManipulationClient {
    public static ResourceKey<Level> remotePointedDim;
    public static HitResult remoteHitResult;

    private BlockManipulationClient() {}

    public static boolean isPointingToPortal() {
        return remotePointedDim != null;
    }

    /** Runs the task with the pointed dimension's level and remote hit as the client's own, then restores them. */
    public static <T> T withSwitchedContext(Supplier<T> func, boolean transformHitResult) {
        ClientLevel remote = remotePointedDim == null ? null : ClientWorldLoader.getOptionalWorld(remotePointedDim);
        if (remote == null) return func.get();
        Minecraft client = Minecraft.m_91087_();
        HitResult originalHit = client.f_91077_;
        Object[] result = new Object[1];
        try {
            client.f_91077_ = remoteHitResult;
            ClientWorldLoader.withSwitchedWorld(remote, () -> result[0] = func.get());
        } finally {
            client.f_91077_ = originalHit;
        }
        @SuppressWarnings("unchecked") T value = (T) result[0];
        return value;
    }
}
