// Stand-in for Xaero's BuiltInHudModules: the HUD modules Xaero's minimap ships with.
package xaero.hud.minimap;

import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.module.HudModule;

public final class BuiltInHudModules {
    public static final HudModule<MinimapSession> MINIMAP = new HudModule<>();

    private BuiltInHudModules() {}
}
