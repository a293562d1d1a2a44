// Stand-in for Immersive Portals' IEClientWorld: the global portal list a client level carries.
package qouteall.imm_ptl.core.ducks;

import qouteall.imm_ptl.core.portal.Portal;

import java.util.List;

public interface IEClientWorld {
    List<Portal> getGlobalPortals();

    void setGlobalPortals(List<Portal> portals);
}
