// Stand-in for FTB Quests' QuestObject: a quest-file object a team can see and complete.
package dev.ftb.mods.ftbquests.quest;

public abstract class QuestObject extends QuestObjectBase {
    protected QuestObject(long id) {
        super(id);
    }

    public boolean isVisible(TeamData data) {
        return true;
    }
}
