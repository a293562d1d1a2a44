// Stand-in for Immersive Portals' WorldRenderInfo: one (possibly nested) render of a level seen through a portal.
package qouteall.imm_ptl.core.render.context_management;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayDeque;
import java.util.Deque;

public class WorldRenderInfo {
    private static final Deque<WorldRenderInfo> STACK = new ArrayDeque<>();

    public final ClientLevel world;
    public final Vec3 cameraPos;

    public WorldRenderInfo(ClientLevel world, Vec3 cameraPos) {
        this.world = world;
        this.cameraPos = cameraPos;
    }

    public static void pushRenderInfo(WorldRenderInfo info) { STACK.push(info); }

    public static void popRenderInfo() { STACK.pop(); }

    public static boolean isRendering() { return !STACK.isEmpty(); }
}
