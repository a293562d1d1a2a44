// Stand-in for FTB Quests' ServerQuestFile: the server's quest book; a player's progress is kept by team.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    @Override
    public boolean isServerSide() {
        return true;
    }

    /** The data of the player's team (its own personal team unless it joined a party); the player is noted as online. */
    public TeamData getOrCreateTeamData(Entity player) {
        UUID teamId = player.m_20148_();
        if (player instanceof ServerPlayer serverPlayer) {
            teamId = FTBTeamsAPI.api().getManager().getTeamForPlayer(serverPlayer).map(Team::getId).orElse(teamId);
        }
        TeamData data = getOrCreateTeamData(teamId);
        if (player instanceof ServerPlayer serverPlayer) data.memberOnline(serverPlayer);
        return data;
    }
}
