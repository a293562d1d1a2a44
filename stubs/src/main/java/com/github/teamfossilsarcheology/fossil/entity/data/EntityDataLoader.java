// Stand-in for Fossils and Archeology's EntityDataLoader: each prehistoric species' data by name.
package com.github.teamfossilsarcheology.fossil.entity.data;

import com.github.teamfossilsarcheology.fossil.food.Diet;
import java.util.HashMap;
import java.util.Map;

public class EntityDataLoader {
    public static final EntityDataLoader INSTANCE = new EntityDataLoader();

    /**
     * Filled only by put, not from data files as in the mod; unknown names give null.
     */
    private final Map<String, Data> data = new HashMap<>();

    public Data getData(String name) {
        return data.get(name);
    }

    public void put(String name, Data entry) {
        data.put(name, entry);
    }

    public enum Response {
        SCARED, TERRITORIAL, AGGRESSIVE, WATER_AGGRESSIVE, NO_RESPONSE;

        public String getName() {
            return "fossil.response." + name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    public record Attributes(double maxHealth, double maxDamage, double maxArmor) {}

    public record AI(Response response) {}

    public record Data(Attributes attributes, AI ai, Diet diet) {}
}
