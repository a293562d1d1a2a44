// Stand-in for Minecraft's ChunkGeneratorStructureState: the seed and structure sets a generator places.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class ChunkGeneratorStructureState {
    private final RandomState randomState;
    private final long levelSeed;
    private final List<Holder<StructureSet>> possibleStructureSets;

    public ChunkGeneratorStructureState(RandomState randomState, long levelSeed, List<Holder<StructureSet>> sets) {
        this.randomState = randomState;
        this.levelSeed = levelSeed;
        this.possibleStructureSets = sets;
    }

    public long m_254887_() { return levelSeed; }

    public List<Holder<StructureSet>> m_255252_() { return possibleStructureSets; }

    /** The placements of every set that lists the structure. */
    public List<StructurePlacement> m_255260_(Holder<Structure> structure) {
        // This scans every set on each call, while Minecraft reads a map from structure to
        // placements that is built once.
        List<StructurePlacement> out = new ArrayList<>();
        for (Holder<StructureSet> set : possibleStructureSets) {
            for (StructureSet.StructureSelectionEntry entry : set.m_203334_().f_210003_()) {
                if (entry.f_210026_().m_203334_() == structure.m_203334_()) {
                    out.add(set.m_203334_().f_210004_());
                    break;
                }
            }
        }
        return out;
    }

    /** Whether the set may start in any chunk within range of the given chunk. */
    public boolean m_254936_(Holder<StructureSet> set, int chunkX, int chunkZ, int range) {
        StructurePlacement placement = set.m_203334_().f_210004_();
        for (int x = chunkX - range; x <= chunkX + range; x++)
            for (int z = chunkZ - range; z <= chunkZ + range; z++)
                if (placement.m_255071_(this, x, z)) return true;
        return false;
    }
}
