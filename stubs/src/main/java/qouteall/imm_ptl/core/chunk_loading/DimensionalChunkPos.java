// Stand-in for Immersive Portals' DimensionalChunkPos: a chunk column in a given dimension.
package qouteall.imm_ptl.core.chunk_loading;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import java.util.Objects;

public class DimensionalChunkPos {
    public final ResourceKey<Level> dimension;
    public final int x;
    public final int z;

    public DimensionalChunkPos(ResourceKey<Level> dimension, int x, int z) {
        this.dimension = dimension;
        this.x = x;
        this.z = z;
    }

    public ChunkPos getChunkPos() { return new ChunkPos(x, z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof DimensionalChunkPos p && p.x == x && p.z == z && Objects.equals(p.dimension, dimension);
    }

    @Override
    public int hashCode() { return Objects.hash(dimension, x, z); }

    @Override
    public String toString() { return dimension + " " + x + " " + z; }
}
