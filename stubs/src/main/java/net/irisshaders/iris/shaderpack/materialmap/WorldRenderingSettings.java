// Stand-in for Iris' WorldRenderingSettings: settings a pipeline sets for world rendering, flagging a renderer reload when they change.
package net.irisshaders.iris.shaderpack.materialmap;

public class WorldRenderingSettings {
    public static final WorldRenderingSettings INSTANCE = new WorldRenderingSettings();

    private boolean reloadRequired;

    public boolean isReloadRequired() { return reloadRequired; }

    public void setReloadRequired() { reloadRequired = true; }

    public void clearReloadRequired() { reloadRequired = false; }
}
