// Stand-in for Minecraft's WorldgenRandom: a legacy random with the seeding helpers world generation uses.
package net.minecraft.world.level.levelgen;

public class WorldgenRandom extends LegacyRandomSource {
    public WorldgenRandom(long seed) { super(seed); }

    /** Seeds from the world seed and a chunk position, so each chunk's draw is repeatable. */
    public void m_190068_(long seed, int chunkX, int chunkZ) {
        m_188584_(seed);
        long a = m_188505_();
        long b = m_188505_();
        m_188584_((long) chunkX * a ^ (long) chunkZ * b ^ seed);
    }

}
