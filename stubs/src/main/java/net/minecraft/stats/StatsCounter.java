// Stand-in for Minecraft's StatsCounter: a value per statistic.
package net.minecraft.stats;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;
import net.minecraft.world.entity.player.Player;

public class StatsCounter {
    /**
     * A plain map in this stub, while Minecraft's StatsCounter wraps its map with
     * Object2IntMaps.synchronize.
     */
    protected final Object2IntMap<Stat<?>> f_13013_ = new Object2IntOpenHashMap<>();

    public void m_6085_(Player player, Stat<?> stat, int value) { f_13013_.put(stat, value); }

    public int m_13015_(Stat<?> stat) { return f_13013_.getInt(stat); }
}
