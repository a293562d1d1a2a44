// Stand-in for FTB Quests' Task: one goal of a quest, with a maximum progress.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import net.minecraft.network.chat.Component;

public abstract class Task extends QuestObject {
    private final Quest quest;

    public Task(long id, Quest quest) {
        super(id);
        this.quest = quest;
    }

    public Quest getQuest() {
        return quest;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return quest.getQuestFile();
    }

    public abstract TaskType getType();

    public long getMaxProgress() {
        return 1L;
    }

    public String formatMaxProgress() {
        return Long.toString(getMaxProgress());
    }

    public String formatProgress(long progress) {
        return Long.toString(progress);
    }

    @Override
    public Component getAltTitle() {
        return getType().getDisplayName();
    }

    @Override
    public Icon getAltIcon() {
        return getType().getIcon();
    }

    public void onButtonClicked(Button button, boolean canClick) {
    }
}
