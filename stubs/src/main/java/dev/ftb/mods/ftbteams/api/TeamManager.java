// Stand-in for FTB Teams' TeamManager: every team by id, and which team each player is in.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class TeamManager {
    private final Map<UUID, Team> teams = new HashMap<>();
    private final Map<UUID, UUID> playerTeam = new HashMap<>();

    public Optional<Team> getTeamByID(UUID id) {
        return Optional.ofNullable(teams.get(id));
    }

    /** The player's team; a player in no party has a personal team of its own, with its id. */
    public Optional<Team> getTeamForPlayer(ServerPlayer player) {
        UUID playerId = player.m_20148_();
        UUID teamId = playerTeam.computeIfAbsent(playerId, id -> {
            Team personal = new Team(id, player.m_7755_().getString(), false);
            personal.getMembers().add(id);
            teams.put(id, personal);
            return id;
        });
        return Optional.ofNullable(teams.get(teamId));
    }

    /** Makes a new party led by the player and moves the player into it. */
    public Team createParty(ServerPlayer owner, String name) {
        Team party = new Team(UUID.randomUUID(), name, true);
        teams.put(party.getId(), party);
        joinParty(owner, party);
        return party;
    }

    public void joinParty(ServerPlayer player, Team party) {
        UUID old = playerTeam.put(player.m_20148_(), party.getId());
        if (old != null && teams.containsKey(old)) teams.get(old).getMembers().remove(player.m_20148_());
        party.getMembers().add(player.m_20148_());
    }
}
