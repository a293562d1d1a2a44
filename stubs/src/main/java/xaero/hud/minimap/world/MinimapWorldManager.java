// Stand-in for Xaero's MinimapWorldManager: which minimap world is current.
package xaero.hud.minimap.world;

public class MinimapWorldManager {
    private MinimapWorld currentWorld;

    public MinimapWorld getCurrentWorld() { return currentWorld; }

    public void setCurrentWorld(MinimapWorld world) { this.currentWorld = world; }
}
