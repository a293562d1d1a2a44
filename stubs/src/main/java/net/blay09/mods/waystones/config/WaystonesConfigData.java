// Stand-in for Waystones' WaystonesConfigData: the Waystones settings.
package net.blay09.mods.waystones.config;

public class WaystonesConfigData {
    public XpCost xpCost = new XpCost();

    public static class XpCost {
        /** Blocks of distance per level of XP cost; 0 or less means distance costs nothing. */
        public int blocksPerXpLevel = 1000;
    }
}
