// Stand-in for FTB Quests' ServerQuestFile: the server's quest book, read from the quest folder's chapter files; a player's progress is kept by team.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftblibrary.snbt.SNBT;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    /** Adds a chapter for each of the quest folder's chapters/*.snbt files (named after it, in name order), with its quests where they stand. */
    public void load(Path folder) {
        Path chapters = folder.resolve("chapters");
        if (!Files.isDirectory(chapters)) return;
        List<Path> files;
        try (Stream<Path> list = Files.list(chapters)) {
            files = list.filter(file -> file.toString().endsWith(".snbt")).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Path file : files) {
            CompoundTag data = SNBT.read(file);
            if (data == null) continue;
            String name = file.getFileName().toString();
            Chapter chapter = addChapter(name.substring(0, name.length() - ".snbt".length()));
            ListTag quests = data.m_128437_("quests", Tag.TAG_COMPOUND);
            for (int i = 0; i < quests.size(); i++) {
                CompoundTag quest = quests.m_128728_(i);
                chapter.addQuest(quest.m_128459_("x"), quest.m_128459_("y"));
            }
        }
    }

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
