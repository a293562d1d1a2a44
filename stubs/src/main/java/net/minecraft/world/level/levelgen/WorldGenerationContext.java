// Stand-in for Minecraft's WorldGenerationContext: the vertical bounds a generator works in.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class WorldGenerationContext {
    private final int minY;
    private final int height;

    public WorldGenerationContext(ChunkGenerator generator, LevelHeightAccessor level) {
        this.minY = Math.max(level.m_141937_(), generator.m_142062_());
        this.height = Math.min(level.m_141928_(), generator.m_6331_());
    }

    public int m_142201_() { return minY; }
    public int m_142208_() { return height; }
}
