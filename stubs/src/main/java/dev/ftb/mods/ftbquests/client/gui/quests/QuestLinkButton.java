// Stand-in for FTB Quests' QuestLinkButton: a link to a quest shown on another page position.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;

public class QuestLinkButton extends QuestPositionableButton {
    private final QuestLink link;
    private final Quest quest;

    public QuestLinkButton(Panel panel, QuestLink link, Quest quest) {
        super(panel, quest.getTitle(), quest.getAltIcon());
        this.link = link;
        this.quest = quest;
    }

    @Override
    public Position getPosition() {
        return new Position(link.getX(), link.getY(), link.getWidth(), link.getHeight());
    }

    @Override
    public void onClicked(MouseButton button) {
        if (getGui() instanceof QuestScreen screen && button.isLeft()) screen.open(quest, true);
    }
}
