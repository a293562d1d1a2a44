// Stand-in for Minecraft's DataLayer: 4-bit light values of one 16x16x16 section.
package net.minecraft.world.level.chunk;

public class DataLayer {
    private final byte[] data = new byte[2048];

    public int m_62560_(int x, int y, int z) {
        int index = y << 8 | z << 4 | x;
        return data[index >> 1] >> ((index & 1) << 2) & 15;
    }

    public void m_62564_(int x, int y, int z, int value) {
        int index = y << 8 | z << 4 | x;
        int shift = (index & 1) << 2;
        data[index >> 1] = (byte) (data[index >> 1] & ~(15 << shift) | (value & 15) << shift);
    }

}
