// Stand-in for FTB Teams' TeamProperty: a named team setting with a default value.
package dev.ftb.mods.ftbteams.api.property;

public class TeamProperty<T> {
    public final String id;
    public final T defaultValue;

    public TeamProperty(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }
}
