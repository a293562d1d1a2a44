// Stand-in for Immersive Portals' PortalRendering: the stack of portals currently being rendered through.
package qouteall.imm_ptl.core.render.context_management;

import qouteall.imm_ptl.core.portal.Portal;

import java.util.ArrayDeque;
import java.util.Deque;

public final class PortalRendering {
    private static final Deque<Portal> LAYERS = new ArrayDeque<>();

    private PortalRendering() {}

    public static void pushPortalLayer(Portal portal) {
        LAYERS.push(portal);
        RenderStates.portalsRenderedThisFrame++;
    }

    public static void popPortalLayer() { LAYERS.pop(); }

    public static boolean isRendering() { return !LAYERS.isEmpty(); }
}
