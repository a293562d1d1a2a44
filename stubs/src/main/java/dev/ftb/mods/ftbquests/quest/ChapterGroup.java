// Stand-in for FTB Quests' ChapterGroup: an ordered group of chapters in the quest book.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

public class ChapterGroup extends QuestObject {
    private final BaseQuestFile file;
    private final List<Chapter> chapters = new ArrayList<>();

    public ChapterGroup(long id, BaseQuestFile file) {
        super(id);
        this.file = file;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    public List<Chapter> getVisibleChapters(TeamData data) {
        List<Chapter> visible = new ArrayList<>();
        for (Chapter chapter : chapters) if (chapter.isVisible(data)) visible.add(chapter);
        return visible;
    }
}
