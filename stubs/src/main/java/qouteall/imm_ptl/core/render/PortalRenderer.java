// Stand-in for Immersive Portals' PortalRenderer: draws portal contents (draws nothing on the stand-in).
package qouteall.imm_ptl.core.render;

import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

public abstract class PortalRenderer {
    protected void invokeWorldRendering(WorldRenderInfo worldRenderInfo) {
    }
}
