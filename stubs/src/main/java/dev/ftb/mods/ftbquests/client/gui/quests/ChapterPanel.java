// Stand-in for FTB Quests' ChapterPanel: the list of visible chapters; clicking one selects it.
package dev.ftb.mods.ftbquests.client.gui.quests;

import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbquests.quest.Chapter;

public class ChapterPanel extends dev.ftb.mods.ftblibrary.ui.Panel {
    private final QuestScreen questScreen;

    public ChapterPanel(QuestScreen questScreen) {
        super(questScreen);
        this.questScreen = questScreen;
    }

    @Override
    public void addWidgets() {
        var file = questScreen.file;
        // This stub lists only the default group's chapters, whereas FTB Quests' chapter panel
        // also lists the chapters of its other groups.
        for (Chapter chapter : file.getDefaultChapterGroup().getVisibleChapters(file.selfTeamData)) {
            add(new Button(this, chapter.getTitle(), null) {
                @Override
                public void onClicked(MouseButton button) {
                    questScreen.selectChapter(chapter);
                }
            });
        }
    }

    @Override
    public void alignWidgets() {
        int y = 0;
        for (Widget widget : getWidgets()) {
            widget.setPosAndSize(0, y, width, 14);
            y += 14;
        }
    }
}
