// Stand-in for FTB Quests' QuestButton: a quest on the page; clicking it opens the quest.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Quest;

public class QuestButton extends QuestPositionableButton {
    final Quest quest;

    public QuestButton(Panel panel, Quest quest) {
        super(panel, quest.getTitle(), quest.getAltIcon());
        this.quest = quest;
    }

    @Override
    public Position getPosition() {
        return new Position(quest.getX(), quest.getY(), quest.getWidth(), quest.getHeight());
    }

    @Override
    public void onClicked(MouseButton button) {
        if (getGui() instanceof QuestScreen screen && button.isLeft()) screen.open(quest, true);
    }
}
