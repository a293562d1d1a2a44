// Stand-in for FTB Chunks' MapChunk: one chunk on the map and the team that claimed it, if any.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftblibrary.math.XZ;
import dev.ftb.mods.ftbteams.api.Team;
import java.util.Optional;

public class MapChunk {
    public final MapRegion region;
    public final XZ pos;
    private Team team;

    public MapChunk(MapRegion region, XZ pos) {
        this.region = region;
        this.pos = pos;
    }

    public Optional<Team> getTeam() {
        return Optional.ofNullable(team);
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    /** Whether the other chunk is claimed by the same team as this one. */
    public boolean connects(MapChunk other) {
        return other != null && team != null && other.team != null && team.getId().equals(other.team.getId());
    }
}
