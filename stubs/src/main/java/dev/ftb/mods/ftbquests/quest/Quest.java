// Stand-in for FTB Quests' Quest: a placed quest with tasks and dependencies.
package dev.ftb.mods.ftbquests.quest;

import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.quest.task.TaskType;
import java.util.ArrayList;
import java.util.List;

public class Quest extends QuestObject implements Movable {
    private final Chapter chapter;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Quest> dependencies = new ArrayList<>();
    private double x;
    private double y;
    private double size = 1.0;
    private boolean hideUntilDepsComplete;

    public Quest(long id, Chapter chapter) {
        super(id);
        this.chapter = chapter;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.getQuestFile();
    }

    @Override
    public Chapter getChapter() {
        return chapter;
    }

    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getWidth() { return size; }
    @Override public double getHeight() { return size; }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public List<Task> getTasks() {
        return tasks;
    }

    /** A new task of the given type, registered in the file. */
    @SuppressWarnings("unchecked")
    public <T extends Task> T addTask(TaskType type) {
        Task task = type.createTask(getQuestFile().newID(), this);
        tasks.add(task);
        getQuestFile().register(task);
        return (T) task;
    }

    public List<Quest> getDependencies() {
        return dependencies;
    }

    public void addDependency(Quest quest) {
        dependencies.add(quest);
    }

    public void setHideUntilDepsComplete(boolean hide) {
        hideUntilDepsComplete = hide;
    }

    /**
     * This stub checks only the hide-until-dependencies-complete flag, whereas FTB Quests also
     * weighs other visibility settings, such as a quest marked invisible.
     */
    @Override
    public boolean isVisible(TeamData data) {
        return !hideUntilDepsComplete || data == null || data.areDependenciesComplete(this);
    }
}
