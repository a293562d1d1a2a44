// Stand-in for Waystones' WaystonesConfig: the settings in effect.
package net.blay09.mods.waystones.config;

public final class WaystonesConfig {
    private static WaystonesConfigData active = new WaystonesConfigData();

    private WaystonesConfig() {}

    public static WaystonesConfigData getActive() { return active; }

    public static void setActive(WaystonesConfigData data) { active = data; }
}
