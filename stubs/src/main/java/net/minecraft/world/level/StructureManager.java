// Stand-in for Minecraft's StructureManager: finds structure starts recorded in a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /** How many chunks around a position are searched for starts whose box may cover it. */
    private static final int REACH = 8;

    private final LevelAccessor level;
    private final WorldOptions worldOptions;

    public StructureManager(LevelAccessor level, WorldOptions worldOptions) {
        this.level = level;
        this.worldOptions = worldOptions;
    }

    public StructureManager m_220468_(WorldGenRegion region) {
        return new StructureManager(region, worldOptions);
    }

    public RegistryAccess m_220521_() {
        return level.m_9598_();
    }

    public boolean m_220486_() {
        return worldOptions == null || worldOptions.m_247749_();
    }

    /** The valid starts recorded in this chunk whose structure passes the filter. */
    public List<StructureStart> m_220477_(ChunkPos chunk, Predicate<Structure> filter) {
        List<StructureStart> out = new ArrayList<>();
        ChunkAccess access = level.m_6522_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_, false);
        if (access == null) return out;
        access.m_6633_().forEach((structure, start) -> {
            if (filter.test(structure) && start != null && start.m_73603_()) out.add(start);
        });
        return out;
    }

    /** Whether the chunk holds a valid start of the structure; for a chunk not loaded, whether one could start there. */
    public net.minecraft.world.level.levelgen.structure.StructureCheckResult m_220473_(ChunkPos chunk, Structure structure, boolean skipKnown) {
        ChunkAccess access = level.m_6522_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_, false);
        if (access == null) return couldStart(chunk, structure)
                ? net.minecraft.world.level.levelgen.structure.StructureCheckResult.CHUNK_LOAD_NEEDED
                : net.minecraft.world.level.levelgen.structure.StructureCheckResult.START_NOT_PRESENT;
        StructureStart start = access.m_213652_(structure);
        return start != null && start.m_73603_() ? net.minecraft.world.level.levelgen.structure.StructureCheckResult.START_PRESENT
                : net.minecraft.world.level.levelgen.structure.StructureCheckResult.START_NOT_PRESENT;
    }

    /** As the game's structure check: the level's generator would lay out a start here, in one of the structure's biomes. */
    private boolean couldStart(ChunkPos chunk, Structure structure) {
        if (!(level instanceof ServerLevel server) || server.m_7726_().m_8481_() == null) return false;
        ChunkGenerator generator = server.m_7726_().m_8481_();
        return structure.m_226596_(server.m_9598_(), generator, generator.m_62218_(), server.m_7726_().m_214994_(),
                server.m_215082_(), server.m_7328_(), chunk, 0, server, structure.m_226559_()::m_203333_).m_73603_();
    }

    public StructureStart m_220512_(net.minecraft.core.SectionPos section, Structure structure, ChunkAccess access) {
        return access.m_213652_(structure);
    }

    public List<StructureStart> startsForStructure(net.minecraft.core.SectionPos section, Structure structure) {
        return m_220477_(new ChunkPos(section.m_123341_(), section.m_123343_()), s -> s == structure);
    }

    /** A valid start of this structure whose box holds the position, else the invalid start. */
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        ChunkPos centre = new ChunkPos(pos);
        for (int dx = -REACH; dx <= REACH; dx++) {
            for (int dz = -REACH; dz <= REACH; dz++) {
                ChunkAccess access = level.m_6522_(centre.f_45578_ + dx, centre.f_45579_ + dz, ChunkStatus.f_62315_, false);
                if (access == null) continue;
                StructureStart start = access.m_213652_(structure);
                if (start != null && start.m_73603_() && start.m_73601_().m_71051_(pos)) return start;
            }
        }
        return StructureStart.f_73561_;
    }

    public LevelAccessor level() {
        return level;
    }
}
