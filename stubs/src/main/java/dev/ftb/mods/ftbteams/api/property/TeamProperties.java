// Stand-in for FTB Teams' TeamProperties: the built-in team settings.
package dev.ftb.mods.ftbteams.api.property;

import dev.ftb.mods.ftblibrary.icon.Color4I;

public final class TeamProperties {
    public static final TeamProperty<Color4I> COLOR = new TeamProperty<>("color", Color4I.WHITE);

    private TeamProperties() {}
}
