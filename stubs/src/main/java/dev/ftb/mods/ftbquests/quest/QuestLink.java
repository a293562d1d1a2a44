// Stand-in for FTB Quests' QuestLink: a second placement of a quest, possibly on another chapter.
package dev.ftb.mods.ftbquests.quest;

import java.util.Optional;

public class QuestLink extends QuestObject implements Movable {
    private final Chapter chapter;
    private final long linkId;
    private double x;
    private double y;
    private double size = 1.0;

    public QuestLink(long id, Chapter chapter, long linkId) {
        super(id);
        this.chapter = chapter;
        this.linkId = linkId;
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return chapter.getQuestFile();
    }

    @Override
    public Chapter getChapter() {
        return chapter;
    }

    public Optional<Quest> getQuest() {
        return Optional.ofNullable(chapter.getQuestFile().getQuest(linkId));
    }

    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override public double getX() { return x; }
    @Override public double getY() { return y; }
    @Override public double getWidth() { return size; }
    @Override public double getHeight() { return size; }
}
