// Stand-in for FTB Teams' Team: a personal or party team with members and properties.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.network.chat.Component;

public class Team {
    private final UUID id;
    private final boolean party;
    private final Set<UUID> members = new LinkedHashSet<>();
    private final TeamPropertyCollection properties = new TeamPropertyCollection();
    private String name;

    public Team(UUID id, String name, boolean party) {
        this.id = id;
        this.name = name;
        this.party = party;
    }

    public UUID getId() { return id; }
    public boolean isPartyTeam() { return party; }
    public Component getName() { return Component.m_237113_(name); }
    public void setName(String name) { this.name = name; }
    public Set<UUID> getMembers() { return members; }
    public TeamPropertyCollection getProperties() { return properties; }
}
