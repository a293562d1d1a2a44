// Stand-in for Minecraft's LootDataManager: the server's loot tables by id.
package net.minecraft.world.level.storage.loot;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class LootDataManager {
    private final Map<ResourceLocation, LootTable> tables = new ConcurrentHashMap<>();

    /** Registers a table under an id, as a data pack would. */
    public void put(ResourceLocation id, LootTable table) { tables.put(id, table); }

    /** The table with this id, or the empty table. */
    public LootTable m_278676_(ResourceLocation id) { return tables.getOrDefault(id, LootTable.f_79105_); }
}
