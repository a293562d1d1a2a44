// Stand-in for FTB Quests' QuestScreen: the quest book, showing the selected chapter's page with zoom.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Movable;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;
import dev.ftb.mods.ftbquests.quest.QuestObject;

public class QuestScreen extends BaseScreen {
    public final ClientQuestFile file;
    public final QuestPanel questPanel;
    public final ChapterPanel chapterPanel;
    public final OtherButtonsPanelBottom otherButtonsBottomPanel;
    private Chapter selectedChapter;
    private Quest viewQuest;
    private double scrollHeight;
    private int zoom = 16;

    public QuestScreen(ClientQuestFile file) {
        this.file = file;
        questPanel = new QuestPanel(this);
        chapterPanel = new ChapterPanel(this);
        otherButtonsBottomPanel = new OtherButtonsPanelBottom(this);
        selectedChapter = file.getFirstVisibleChapter(file.selfTeamData);
    }

    @Override
    public void addWidgets() {
        add(chapterPanel);
        add(questPanel);
        add(otherButtonsBottomPanel);
    }

    @Override
    public void alignWidgets() {
        chapterPanel.setPosAndSize(0, 0, 100, height);
        questPanel.setPosAndSize(100, 0, Math.max(0, width - 100), height);
        otherButtonsBottomPanel.setPosAndSize(Math.max(0, width - 20), Math.max(0, height - 60), 20, 60);
        questPanel.refreshWidgets();
        scrollHeight = questPanel.getContentHeight();
    }

    public Chapter getSelectedChapter() {
        return selectedChapter;
    }

    public void selectChapter(Chapter chapter) {
        if (selectedChapter != chapter) {
            closeQuest();
            selectedChapter = chapter;
            questPanel.refreshWidgets();
            scrollHeight = questPanel.getContentHeight();
        }
    }

    public int getZoom() {
        return zoom;
    }

    public void addZoom(double delta) {
        int next = (int) Math.max(4.0, Math.min(28.0, zoom + delta * 4.0));
        if (next != zoom) {
            zoom = next;
            questPanel.alignWidgets();
            scrollHeight = questPanel.getContentHeight();
        }
    }

    /** Pixels per quest unit at the current zoom. */
    public double getQuestButtonSize() {
        return zoom * 2.0;
    }

    public double getQuestButtonSpacing() {
        return zoom / 4.0;
    }

    public boolean isViewingQuest() {
        return viewQuest != null;
    }

    public Quest getViewedQuest() {
        return viewQuest;
    }

    public void viewQuest(Quest quest) {
        viewQuest = quest;
    }

    public void closeQuest() {
        viewQuest = null;
    }

    public void scrollTo(Movable movable) {
        selectChapter(movable.getChapter());
        questPanel.scrollTo(movable.getX(), movable.getY());
    }

    /** Shows a chapter, or the page holding a quest or link (viewing the quest when focus is asked). */
    public void open(QuestObject object, boolean focus) {
        if (object instanceof Chapter chapter) {
            selectChapter(chapter);
        } else if (object instanceof Quest quest) {
            selectChapter(quest.getChapter());
            questPanel.scrollTo(quest.getX(), quest.getY());
            if (focus) viewQuest(quest);
        } else if (object instanceof QuestLink link) {
            selectChapter(link.getChapter());
            questPanel.scrollTo(link.getX(), link.getY());
            link.getQuest().ifPresent(quest -> {
                if (focus) viewQuest(quest);
            });
        }
    }

    void imageClicked(ChapterImage image) {
        scrollTo(image);
    }
}
