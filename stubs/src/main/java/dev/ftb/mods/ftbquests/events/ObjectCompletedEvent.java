// Stand-in for FTB Quests' ObjectCompletedEvent: posted when a team completes a quest.
package dev.ftb.mods.ftbquests.events;

import dev.architectury.event.Event;
import dev.architectury.event.EventResult;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import java.util.List;
import java.util.function.Function;
import net.minecraft.server.level.ServerPlayer;

public class ObjectCompletedEvent<T extends QuestObject> {
    public static final Event<Function<QuestEvent, EventResult>> QUEST = new Event<>(listeners -> event -> {
        for (Function<QuestEvent, EventResult> listener : listeners) {
            EventResult result = listener.apply(event);
            if (result.interruptsFurtherEvaluation()) return result;
        }
        return EventResult.pass();
    });

    private final TeamData data;
    private final T object;
    private final List<ServerPlayer> onlineMembers;

    protected ObjectCompletedEvent(TeamData data, T object, List<ServerPlayer> onlineMembers) {
        this.data = data;
        this.object = object;
        this.onlineMembers = onlineMembers;
    }

    public TeamData getData() { return data; }
    public T getObject() { return object; }
    public List<ServerPlayer> getOnlineMembers() { return onlineMembers; }

    public static class QuestEvent extends ObjectCompletedEvent<Quest> {
        public QuestEvent(TeamData data, Quest quest, List<ServerPlayer> onlineMembers) {
            super(data, quest, onlineMembers);
        }

        public Quest getQuest() {
            return getObject();
        }
    }
}
