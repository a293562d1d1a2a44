// Stand-in for FTB Quests' ClientQuestFile: the client's copy of the quest book and its own team's data.
package dev.ftb.mods.ftbquests.client;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.QuestObject;
import dev.ftb.mods.ftbquests.quest.TeamData;
import java.util.UUID;

public class ClientQuestFile extends BaseQuestFile {
    public static ClientQuestFile INSTANCE;

    public TeamData selfTeamData;
    private boolean editingMode;

    public ClientQuestFile(UUID selfTeamId) {
        selfTeamData = getOrCreateTeamData(selfTeamId);
    }

    @Override
    public boolean isServerSide() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return editingMode;
    }

    public void setEditingMode(boolean editing) {
        editingMode = editing;
    }

    /** Opens the quest book on the object (a quest is also opened for viewing when asked). */
    public static boolean openGui(QuestObject object, boolean focus) {
        if (INSTANCE == null) return false;
        QuestScreen screen = new QuestScreen(INSTANCE);
        screen.openGui();
        screen.open(object, focus);
        return true;
    }
}
