// Stand-in for Minecraft's StructureManager: finds structure starts recorded in a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkAccess;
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

    /** Whether the chunk holds a valid start of the structure. */
    public net.minecraft.world.level.levelgen.structure.StructureCheckResult m_220473_(ChunkPos chunk, Structure structure, boolean skipKnown) {
        ChunkAccess access = level.m_6522_(chunk.f_45578_, chunk.f_45579_, ChunkStatus.f_62315_, false);
        if (access == null) return net.minecraft.world.level.levelgen.structure.StructureCheckResult.CHUNK_LOAD_NEEDED;
        StructureStart start = access.m_213652_(structure);
        return start != null && start.m_73603_() ? net.minecraft.world.level.levelgen.structure.StructureCheckResult.START_PRESENT
                : net.minecraft.world.level.levelgen.structure.StructureCheckResult.START_NOT_PRESENT;
    }

    public StructureStart m_220512_(net.minecraft.core.SectionPos section, Structure structure, ChunkAccess access) {
        return access.m_213652_(structure);
    }

    public List<StructureStart> startsForStructure(net.minecraft.core.SectionPos section, Structure structure) {
        return m_220477_(new ChunkPos(section.m_123341_(), section.m_123343_()), s -> s == structure);
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return m_220524_(pos, structure);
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
