// Stand-in for FTB Quests' TeamData: one team's task progress and completed quests.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.events.ObjectCompletedEvent;
import dev.ftb.mods.ftbquests.quest.task.Task;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class TeamData {
    private final UUID teamId;
    private final BaseQuestFile file;
    private final Map<Long, Long> taskProgress = new HashMap<>();
    private final Set<Long> completed = new HashSet<>();
    private final List<ServerPlayer> onlineMembers = new ArrayList<>();

    public TeamData(UUID teamId, BaseQuestFile file) {
        this.teamId = teamId;
        this.file = file;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public BaseQuestFile getFile() {
        return file;
    }

    public void memberOnline(ServerPlayer player) {
        onlineMembers.removeIf(p -> p.m_20148_().equals(player.m_20148_()));
        onlineMembers.add(player);
    }

    public void memberOffline(ServerPlayer player) {
        onlineMembers.removeIf(p -> p.m_20148_().equals(player.m_20148_()));
    }

    public List<ServerPlayer> getOnlineMembers() {
        return List.copyOf(onlineMembers);
    }

    public long getProgress(Task task) {
        return taskProgress.getOrDefault(task.id, 0L);
    }

    public void addProgress(Task task, long delta) {
        setProgress(task, getProgress(task) + delta);
    }

    /** Sets a task's progress (kept within 0..max); finishing the last task completes the quest. */
    public void setProgress(Task task, long progress) {
        long value = Math.max(0L, Math.min(progress, task.getMaxProgress()));
        taskProgress.put(task.id, value);
        if (value >= task.getMaxProgress()) {
            completed.add(task.id);
            checkQuest(task.getQuest());
        } else {
            completed.remove(task.id);
        }
    }

    private void checkQuest(Quest quest) {
        if (completed.contains(quest.id)) return;
        for (Task t : quest.getTasks()) if (!completed.contains(t.id)) return;
        // Completing a quest here fires only the quest event; FTB Quests also completes the
        // chapter and the file once all their quests are done, firing events for those too.
        completed.add(quest.id);
        if (file.isServerSide()) {
            ObjectCompletedEvent.QUEST.invoker().apply(new ObjectCompletedEvent.QuestEvent(this, quest, getOnlineMembers()));
        }
    }

    public boolean isCompleted(QuestObjectBase object) {
        if (object instanceof Chapter chapter) {
            for (Quest q : chapter.getQuests()) if (!isCompleted(q)) return false;
            return true;
        }
        return completed.contains(object.id);
    }

    public boolean areDependenciesComplete(Quest quest) {
        for (Quest dependency : quest.getDependencies()) if (!isCompleted(dependency)) return false;
        return true;
    }

    public boolean canStartTasks(Quest quest) {
        return areDependenciesComplete(quest);
    }
}
