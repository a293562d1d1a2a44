// Stand-in for Minecraft's PlacementContext: the level and generator a placed feature works in.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;

public class PlacementContext {
    private final WorldGenLevel level;
    private final ChunkGenerator generator;

    public PlacementContext(WorldGenLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    public WorldGenLevel m_191831_() { return level; }

}
