// Stand-in for Fossils and Archeology's FoodMappingsManager: the items each diet accepts.
package com.github.teamfossilsarcheology.fossil.food;

import java.util.EnumMap;
import java.util.Map;
import java.util.TreeSet;
import net.minecraft.world.level.ItemLike;

public class FoodMappingsManager {
    public static final FoodMappingsManager INSTANCE = new FoodMappingsManager();

    private final Map<Diet, TreeSet<ItemLike>> itemCache = new EnumMap<>(Diet.class);

    public Map<Diet, TreeSet<ItemLike>> getItemCache() {
        return itemCache;
    }
}
