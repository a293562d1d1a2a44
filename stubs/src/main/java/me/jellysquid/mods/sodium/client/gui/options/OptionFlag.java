// Stand-in for Sodium's OptionFlag: follow-up work applying an option asks for.
package me.jellysquid.mods.sodium.client.gui.options;

public enum OptionFlag {
    REQUIRES_RENDERER_RELOAD, REQUIRES_RENDERER_UPDATE, REQUIRES_ASSET_RELOAD, REQUIRES_GAME_RESTART
}
