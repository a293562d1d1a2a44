// Stand-in for Minecraft's WorldOptions: the world seed and whether structures generate.
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;
    private final boolean generateStructures;

    public WorldOptions(long seed, boolean generateStructures) {
        this.seed = seed;
        this.generateStructures = generateStructures;
    }

    public long m_245499_() { return seed; }

    public boolean m_247749_() { return generateStructures; }
}
