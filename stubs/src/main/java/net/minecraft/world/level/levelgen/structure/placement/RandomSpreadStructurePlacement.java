// Stand-in for Minecraft's RandomSpreadStructurePlacement: one start per grid cell, at a seeded spot in the cell.
package net.minecraft.world.level.levelgen.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.LegacyRandomSource;

public class RandomSpreadStructurePlacement extends StructurePlacement {
    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        this(spacing, separation, salt, 1.0F);
    }

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt, float frequency) {
        super(salt, frequency);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int m_205003_() { return spacing; }

    /** The chunk of the cell holding (chunkX, chunkZ) where a start may go. */
    public ChunkPos m_227008_(long seed, int chunkX, int chunkZ) {
        int cellX = Math.floorDiv(chunkX, spacing);
        int cellZ = Math.floorDiv(chunkZ, spacing);
        LegacyRandomSource random = new LegacyRandomSource(
                (long) cellX * 341873128712L + (long) cellZ * 132897987541L + seed + m_227040_());
        // Each offset is a single uniform draw below spacing minus separation; Minecraft can also
        // use a triangular spread, which averages two draws and is missing here.
        int range = Math.max(1, spacing - separation);
        return new ChunkPos(cellX * spacing + random.m_188503_(range), cellZ * spacing + random.m_188503_(range));
    }

    @Override
    protected boolean m_214090_(ChunkGeneratorStructureState state, int chunkX, int chunkZ) {
        ChunkPos at = m_227008_(state.m_254887_(), chunkX, chunkZ);
        return at.f_45578_ == chunkX && at.f_45579_ == chunkZ;
    }
}
