/*
 * Broadcasts a chat notice when an FTB quest is completed. The notice credits the team member who
 * acted most recently, or else the first online member, and carries the party name when the team
 * is a party. acted must be called as members act so ACTORS can hold that credit. message builds
 * the clickable quest name that leads back to open through the OPEN command, which register
 * adds, and sample sends a random quest to a single viewer.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.mojang.brigadier.arguments.StringArgumentType;

import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class QuestChat {

    /**
     * Maximum age, in server ticks, of a recorded action for its player to get credit for the
     * completion.
     */
    private static final int ACTOR_WITHIN = 40;

    /**
     * Command run when the quest name in chat is clicked; open handles the hex id that follows it.
     */
    private static final String OPEN = "/aa quest_open ";

    private static final Random RANDOM = new Random();

    private static final Map<UUID, Actor> ACTORS = new ConcurrentHashMap<>();

    private QuestChat() {}

    public static void register() {
        // Returning pass lets other listeners of the completion event run as well.
        ObjectCompletedEvent.QUEST.register(event -> {
            completed(event.getQuest(), event.getData(), event.getOnlineMembers());
            return EventResult.pass();
        });
        MinecraftForge.EVENT_BUS.addListener(QuestChat::onRegisterCommands);
    }

    // The OPEN command; any player may run it, as it only opens a quest that exists.
    private static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("aa").then(Commands.m_82127_("quest_open")
                .then(Commands.m_82129_("id", StringArgumentType.word()).executes(ctx -> {
                    open(ctx.getSource().m_81375_(), StringArgumentType.getString(ctx, "id"));
                    return 1;
                }))));
    }

    /**
     * Keeps only the latest acting player per team, with the server's m_129921_ tick; null
     * arguments are ignored.
     */
    public static void acted(TeamData data, ServerPlayer player) {
        if (data != null && player != null) {
            ACTORS.put(data.getTeamId(),
                    new Actor(player.m_20148_(), player.f_8924_.m_129921_()));
        }
    }

    private static void completed(Quest quest, TeamData data,
                                  List<ServerPlayer> online) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // An empty online list is rejected first because actor falls back to the list's first
        // element.
        if (server == null || online.isEmpty()) {
            return;
        }
        ServerPlayer user = actor(data, online);
        Team party = party(data.getTeamId());
        AbyssalNetwork.sendQuestCompletedToAll(user.m_5446_(), quest.id,
                party == null ? null : party.getName());
    }

    // The member who acted last for the team, if recent enough; otherwise the first online member
    private static ServerPlayer actor(TeamData data, List<ServerPlayer> online) {
        Actor last = ACTORS.get(data.getTeamId());
        if (last != null) {
            for (ServerPlayer player : online) {
                if (player.m_20148_().equals(last.player())
                        && player.f_8924_.m_129921_() - last.tick() <= ACTOR_WITHIN) {
                    return player;
                }
            }
        }
        return online.get(0);
    }

    private static Team party(UUID teamId) {
        if (!FTBTeamsAPI.api().isManagerLoaded()) {
            return null;
        }
        // Only party teams yield a team; other teams give null, as does an unloaded manager.
        return FTBTeamsAPI.api().getManager().getTeamByID(teamId)
                .filter(Team::isPartyTeam).orElse(null);
    }

    public static Component message(Component user, Component title, long questId,
                                    Component party) {
        // Wraps the title as [title] in aqua. A click runs OPEN plus the quest id in hex, so id
        // 255 runs /aa quest_open ff.
        MutableComponent name = Component.m_237113_("[")
                .m_7220_(title)
                .m_130946_("]")
                .m_130938_(style -> style
                        .m_131157_(ChatFormatting.AQUA)
                        .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                OPEN + Long.toHexString(questId)))
                        .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                                Component.m_237115_("message.abyssalascentcore.quest_view"))));
        // A null party picks the solo translation key with two arguments; otherwise the team key
        // takes the party as a third argument.
        return party == null
                ? Component.m_237110_("message.abyssalascentcore.quest_completed",
                        user, name)
                : Component.m_237110_("message.abyssalascentcore.quest_completed_team",
                        user, name, party);
    }

    /**
     * Sends one random quest to the viewer alone, as though they had completed it. Returns false
     * when there is no quest file or it holds no quests.
     */
    public static boolean sample(ServerPlayer viewer) {
        if (ServerQuestFile.INSTANCE == null) {
            return false;
        }
        List<Quest> quests = new ArrayList<>();
        ServerQuestFile.INSTANCE.forAllQuests(quests::add);
        if (quests.isEmpty()) {
            return false;
        }
        Quest quest = quests.get(RANDOM.nextInt(quests.size()));
        Team party = FTBTeamsAPI.api().isManagerLoaded()
                ? FTBTeamsAPI.api().getManager().getTeamForPlayer(viewer)
                        .filter(Team::isPartyTeam).orElse(null)
                : null;
        AbyssalNetwork.sendQuestCompletedTo(viewer, viewer.m_5446_(), quest.id,
                party == null ? null : party.getName());
        return true;
    }

    public static void open(ServerPlayer player, String hexId) {
        long id;
        try {
            // Unsigned parsing matches Long.toHexString in message, so negative ids convert both
            // ways; text that is not a hex id is silently ignored.
            id = Long.parseUnsignedLong(hexId, 16);
        } catch (NumberFormatException notAnId) {
            return;
        }
        // Only ids of quests that exist are sent on to the player.
        if (ServerQuestFile.INSTANCE != null
                && ServerQuestFile.INSTANCE.getQuest(id) != null) {
            AbyssalNetwork.sendOpenQuestTo(player, id);
        }
    }

    private record Actor(UUID player, int tick) {}
}
