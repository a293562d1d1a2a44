// Stand-in for Minecraft's StructurePlacement: decides which chunks may start a structure set.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;

public abstract class StructurePlacement {
    private final int salt;
    private final float frequency;

    protected StructurePlacement(int salt, float frequency) {
        this.salt = salt;
        this.frequency = frequency;
    }

    protected int m_227040_() { return salt; }

    public float frequency() { return frequency; }

    protected abstract boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ);

    /** The placement's own rule, then its frequency drawn from a random seeded by the chunk. */
    public boolean m_255071_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        return m_214090_(state, chunkX, chunkZ) && frequencyAllows(state, chunkX, chunkZ);
    }

    /** The frequency draw alone, for a chunk already known to pass the placement's own rule. */
    public boolean frequencyAllows(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        if (frequency >= 1.0F) return true;
        long mixed = state.m_254887_() ^ ((long) chunkX * 341873128712L + (long) chunkZ * 132897987541L + salt);
        return new net.minecraft.world.level.levelgen.LegacyRandomSource(mixed).m_188501_() < frequency;
    }
}
