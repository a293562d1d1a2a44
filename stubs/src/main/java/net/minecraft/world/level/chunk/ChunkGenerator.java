// Stand-in for Minecraft's ChunkGenerator: fills chunks and answers column heights from its biome source.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public abstract class ChunkGenerator {
    protected final BiomeSource f_62137_;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.f_62137_ = biomeSource;
    }

    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    public BiomeSource m_62218_() { return f_62137_; }

    public abstract int m_6337_();

    public abstract int m_142062_();

    public abstract int m_6331_();

    /** The column's blocks from the bottom of the level up. */
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random);

    /** One above the highest block the heightmap type counts, or the level's bottom. */
    public int m_223235_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        NoiseColumn column = m_214184_(x, z, level, random);
        int min = level.m_141937_();
        for (int y = min + level.m_141928_() - 1; y >= min; y--) {
            if (type.m_64299_().test(column.m_183556_(y))) return y + 1;
        }
        return min;
    }

    /**
     * The nearest chunk, within the radius in placement cells, where one of the structures may start,
     * as the middle of that chunk at y 64; null when none.
     */
    @Nullable
    public Pair<BlockPos, Holder<Structure>> m_223037_(ServerLevel level, HolderSet<Structure> structures, BlockPos from,
                                                        int radius, boolean skipKnown) {
        // The skipKnown argument is ignored here, while Minecraft uses it to pass over starts that
        // can take no more references.
        ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
        int fromX = from.m_123341_() >> 4;
        int fromZ = from.m_123343_() >> 4;
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Holder<Structure> structure : structures) {
            for (StructurePlacement placement : state.m_255260_(structure)) {
                // Minecraft also searches concentric-ring placements, which this stub skips.
                if (!(placement instanceof RandomSpreadStructurePlacement spread)) continue;
                int spacing = spread.m_205003_();
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dz = -radius; dz <= radius; dz++) {
                        ChunkPos chunk = spread.m_227008_(state.m_254887_(), fromX + dx * spacing, fromZ + dz * spacing);
                        // Only frequency is tested; Minecraft also checks that a start can
                        // actually generate in the chunk.
                        if (!spread.frequencyAllows(state, chunk.f_45578_, chunk.f_45579_)) continue;
                        BlockPos at = new BlockPos(chunk.m_151390_(), 64, chunk.m_151393_());
                        double distance = at.m_123331_(from);
                        if (distance < bestDistance) {
                            bestDistance = distance;
                            best = Pair.of(at, structure);
                        }
                    }
                }
            }
        }
        return best;
    }

    public int m_223221_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        return m_223235_(x, z, type, level, random);
    }
}
