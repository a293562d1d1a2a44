// Stand-in for FTB Quests' QuestPanel: the scrolled page of the selected chapter's quest buttons.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;

public class QuestPanel extends Panel {
    private final QuestScreen questScreen;
    protected double questX;
    protected double questY;
    private double questMinX;
    private double questMinY;
    private double questMaxX;
    private double questMaxY;

    public QuestPanel(Panel panel) {
        super(panel);
        questScreen = (QuestScreen) panel.getGui();
    }

    @Override
    public void addWidgets() {
        Chapter chapter = questScreen.getSelectedChapter();
        if (chapter == null) return;
        var file = questScreen.file;
        chapter.getImages().stream()
                .filter(image -> file.canEdit() || image.shouldShowImage(file.selfTeamData))
                .sorted(java.util.Comparator.comparingInt(ChapterImage::getOrder))
                .forEach(image -> add(new ChapterImageButton(this, image)));
        chapter.getQuests().stream()
                .filter(quest -> file.canEdit() || quest.isVisible(file.selfTeamData))
                .forEach(quest -> add(new QuestButton(this, quest)));
        chapter.getQuestLinks().forEach(link -> link.getQuest().ifPresent(quest -> add(new QuestLinkButton(this, link, quest))));
    }

    /** Lays the buttons out from their page positions, one quest unit = button size + spacing pixels. */
    @Override
    public void alignWidgets() {
        questMinX = Double.MAX_VALUE;
        questMinY = Double.MAX_VALUE;
        questMaxX = -Double.MAX_VALUE;
        questMaxY = -Double.MAX_VALUE;
        for (Widget widget : getWidgets()) {
            if (widget instanceof QuestPositionableButton button) {
                QuestPositionableButton.Position p = button.getPosition();
                questMinX = Math.min(questMinX, p.x() - p.w() / 2);
                questMinY = Math.min(questMinY, p.y() - p.h() / 2);
                questMaxX = Math.max(questMaxX, p.x() + p.w() / 2);
                questMaxY = Math.max(questMaxY, p.y() + p.h() / 2);
            }
        }
        if (questMinX == Double.MAX_VALUE) {
            questMinX = questMinY = questMaxX = questMaxY = 0;
        }
        questMinX -= 7.5;
        questMinY -= 7.5;
        questMaxX += 7.5;
        questMaxY += 7.5;
        double unit = questScreen.getQuestButtonSize() + questScreen.getQuestButtonSpacing();
        for (Widget widget : getWidgets()) {
            if (widget instanceof QuestPositionableButton button) {
                QuestPositionableButton.Position p = button.getPosition();
                button.setPosAndSize((int) ((p.x() - p.w() / 2 - questMinX) * unit), (int) ((p.y() - p.h() / 2 - questMinY) * unit),
                        (int) (p.w() * questScreen.getQuestButtonSize()), (int) (p.h() * questScreen.getQuestButtonSize()));
            }
        }
        contentHeight = (int) ((questMaxY - questMinY) * unit);
        contentWidth = (int) ((questMaxX - questMinX) * unit);
    }

    /** Centres the view on a page position. */
    public void scrollTo(double x, double y) {
        double unit = questScreen.getQuestButtonSize() + questScreen.getQuestButtonSpacing();
        setScrollX((x - questMinX) * unit - width / 2.0);
        setScrollY((y - questMinY) * unit - height / 2.0);
    }

    public boolean scrollPanel(double scroll) {
        // This stub always scrolls the page vertically, 15 pixels per wheel step, whereas in FTB
        // Quests the wheel zooms the page unless the old scroll wheel client setting is on.
        setScrollY(getScrollY() - scroll * 15);
        return true;
    }
}
