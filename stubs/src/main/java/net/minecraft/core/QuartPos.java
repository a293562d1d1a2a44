// Stand-in for Minecraft's QuartPos: conversions between block and quarter-chunk (biome) coordinates.
package net.minecraft.core;

public final class QuartPos {
    private QuartPos() {}

    public static int m_175400_(int block) { return block >> 2; }
    public static int m_175402_(int quart) { return quart << 2; }
    public static int m_175404_(int quart) { return quart & 3; }
    public static int m_175406_(int section) { return section << 2; }
    public static int m_175408_(int quart) { return quart >> 2; }
}
