// Stand-in for FTB Library's XZ: an immutable pair of horizontal coordinates (chunk or region).
package dev.ftb.mods.ftblibrary.math;

public record XZ(int x, int z) {
    public static XZ of(int x, int z) {
        return new XZ(x, z);
    }

    /** The 512x512-block region (32x32 chunks) that holds the given chunk. */
    public static XZ regionFromChunk(int chunkX, int chunkZ) {
        return new XZ(chunkX >> 5, chunkZ >> 5);
    }
}
