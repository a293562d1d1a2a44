// Stand-in for Minecraft's StructureCheck: remembers which chunks hold which structure starts.
package net.minecraft.world.level.levelgen.structure;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;

public class StructureCheck {
    private final Long2ObjectOpenHashMap<Map<Structure, Boolean>> known = new Long2ObjectOpenHashMap<>();

    public StructureCheckResult m_226729_(ChunkPos pos, Structure structure, boolean skipKnown) {
        Map<Structure, Boolean> starts = known.get(pos.m_45588_());
        // Unrecorded chunks always give CHUNK_LOAD_NEEDED and skipKnown is ignored; Minecraft
        // first tries saved chunk data and a generation check.
        if (starts == null || !starts.containsKey(structure)) return StructureCheckResult.CHUNK_LOAD_NEEDED;
        return starts.get(structure) ? StructureCheckResult.START_PRESENT : StructureCheckResult.START_NOT_PRESENT;
    }

    public void m_197282_(ChunkPos pos, Map<Structure, StructureStart> starts) {
        Map<Structure, Boolean> entry = known.computeIfAbsent(pos.m_45588_(), k -> new HashMap<>());
        starts.forEach((structure, start) -> entry.put(structure, start.m_73603_()));
    }

    public void m_226722_(ChunkPos pos, Structure structure) {
        known.computeIfAbsent(pos.m_45588_(), k -> new HashMap<>()).put(structure, true);
    }
}
