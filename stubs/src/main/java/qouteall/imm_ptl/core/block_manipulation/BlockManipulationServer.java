// Stand-in for Immersive Portals' BlockManipulationServer: the level a server-side block interaction is redirected to.
package qouteall.imm_ptl.core.block_manipulation;

import net.minecraft.world.level.Level;

public final class BlockManipulationServer {
    public static final ThreadLocal<Level> SERVER_PLAYER_INTERACTION_REDIRECT = new ThreadLocal<>();

    private BlockManipulationServer() {}
}
