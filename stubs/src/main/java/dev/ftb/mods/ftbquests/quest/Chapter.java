// Stand-in for FTB Quests' Chapter: a page of quests, links and images, saved under a file name.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

public class Chapter extends QuestObject {
    private final BaseQuestFile file;
    private final ChapterGroup group;
    private final String filename;
    private final List<Quest> quests = new ArrayList<>();
    private final List<QuestLink> questLinks = new ArrayList<>();
    private final List<ChapterImage> images = new ArrayList<>();

    public Chapter(long id, BaseQuestFile file, ChapterGroup group, String filename) {
        super(id);
        this.file = file;
        this.group = group;
        this.filename = filename;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return file;
    }

    public ChapterGroup getGroup() {
        return group;
    }

    public String getFilename() {
        return filename;
    }

    public List<Quest> getQuests() {
        return quests;
    }

    public List<QuestLink> getQuestLinks() {
        return questLinks;
    }

    public List<ChapterImage> getImages() {
        return images;
    }

    /** A new quest at (x, y) on this page, registered in the file. */
    public Quest addQuest(double x, double y) {
        Quest quest = new Quest(file.newID(), this);
        quest.setPosition(x, y);
        quests.add(quest);
        file.register(quest);
        return quest;
    }

    public QuestLink addLink(Quest target, double x, double y) {
        QuestLink link = new QuestLink(file.newID(), this, target.id);
        link.setPosition(x, y);
        questLinks.add(link);
        file.register(link);
        return link;
    }

    public ChapterImage addImage(double x, double y, double width, double height) {
        ChapterImage image = new ChapterImage(this);
        image.setPosition(x, y, width, height);
        images.add(image);
        return image;
    }

    /** A chapter shows while any of its quests shows (an empty chapter always shows). */
    @Override
    public boolean isVisible(TeamData data) {
        if (quests.isEmpty()) return true;
        for (Quest quest : quests) if (quest.isVisible(data)) return true;
        return false;
    }
}
