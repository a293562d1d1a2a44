// Stand-in for Immersive Portals' PortalCollisionHandler: collision of entities moving through portals (not simulated on the stand-in).
package qouteall.imm_ptl.core.collision;

public class PortalCollisionHandler {
    public PortalCollisionHandler() {}
}
