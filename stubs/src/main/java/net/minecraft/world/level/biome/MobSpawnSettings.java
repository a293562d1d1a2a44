// Stand-in for Minecraft's MobSpawnSettings: per-category weighted spawn entries.
package net.minecraft.world.level.biome;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners = new HashMap<>();

    public MobSpawnSettings() {}

    /**
     * Minecraft's spawn settings have no add method and are fixed once built.
     */
    public void add(MobCategory category, List<SpawnerData> entries) {
        spawners.put(category, WeightedRandomList.m_146328_(entries));
    }

    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return spawners.getOrDefault(category, WeightedRandomList.m_146332_());
    }

    public static class SpawnerData extends WeightedEntry.IntrusiveBase {
        public final EntityType<?> f_48404_;
        public final int f_48405_;
        public final int f_48406_;

        public SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {
            super(weight);
            // Minecraft swaps a misc-category type for the pig, but this stub keeps any type.
            this.f_48404_ = type;
            this.f_48405_ = minCount;
            this.f_48406_ = maxCount;
        }
    }
}
