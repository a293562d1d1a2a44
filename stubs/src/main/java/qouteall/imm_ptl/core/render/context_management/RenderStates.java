// Stand-in for Immersive Portals' RenderStates: per-frame rendering counters.
package qouteall.imm_ptl.core.render.context_management;

public final class RenderStates {
    public static int portalsRenderedThisFrame = 0;

    private RenderStates() {}

    /** Starts a new frame's counts. */
    public static void onFrameStart() {
        portalsRenderedThisFrame = 0;
    }
}
