// Stand-in for FTB Teams' TeamPropertyCollection: a team's setting values.
package dev.ftb.mods.ftbteams.api.property;

import java.util.HashMap;
import java.util.Map;

public class TeamPropertyCollection {
    private final Map<TeamProperty<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(TeamProperty<T> property) {
        return values.containsKey(property) ? (T) values.get(property) : property.defaultValue;
    }

    public <T> void set(TeamProperty<T> property, T value) {
        values.put(property, value);
    }
}
