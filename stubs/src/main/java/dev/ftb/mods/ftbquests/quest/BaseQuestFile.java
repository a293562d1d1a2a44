// Stand-in for FTB Quests' BaseQuestFile: the whole quest book, its objects by id and each team's progress.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public abstract class BaseQuestFile extends QuestObject {
    private final Map<Long, QuestObjectBase> objects = new LinkedHashMap<>();
    private final Map<UUID, TeamData> teamData = new LinkedHashMap<>();
    private final ChapterGroup defaultChapterGroup;
    private long lastId = 1L;
    private double gridScale = 0.5;

    protected BaseQuestFile() {
        super(1L);
        objects.put(id, this);
        defaultChapterGroup = new ChapterGroup(newID(), this);
        register(defaultChapterGroup);
    }

    @Override
    public BaseQuestFile getQuestFile() {
        return this;
    }

    public abstract boolean isServerSide();

    public boolean canEdit() {
        return false;
    }

    /**
     * Ids in this stub count up from 2 and skip any already taken, whereas FTB Quests picks random
     * ids.
     */
    public long newID() {
        do {
            lastId++;
        } while (objects.containsKey(lastId));
        return lastId;
    }

    public void register(QuestObjectBase object) {
        objects.put(object.id, object);
    }

    public QuestObjectBase getBase(long id) {
        return objects.get(id);
    }

    public Quest getQuest(long id) {
        return objects.get(id) instanceof Quest quest ? quest : null;
    }

    public ChapterGroup getDefaultChapterGroup() {
        return defaultChapterGroup;
    }

    /** A new chapter at the end of the default group. */
    public Chapter addChapter(String filename) {
        Chapter chapter = new Chapter(newID(), this, defaultChapterGroup, filename);
        defaultChapterGroup.getChapters().add(chapter);
        register(chapter);
        return chapter;
    }

    public Chapter getFirstVisibleChapter(TeamData data) {
        List<Chapter> visible = defaultChapterGroup.getVisibleChapters(data);
        return visible.isEmpty() ? null : visible.get(0);
    }

    public void forAllQuests(Consumer<Quest> action) {
        for (Chapter chapter : defaultChapterGroup.getChapters()) chapter.getQuests().forEach(action);
    }

    public <T extends QuestObjectBase> List<T> collect(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (QuestObjectBase object : objects.values()) if (type.isInstance(object)) found.add(type.cast(object));
        return found;
    }

    public TeamData getOrCreateTeamData(UUID teamId) {
        return teamData.computeIfAbsent(teamId, id -> new TeamData(id, this));
    }

    public TeamData getNullableTeamData(UUID teamId) {
        return teamData.get(teamId);
    }

    public double getGridScale() {
        return gridScale;
    }

    public void setGridScale(double scale) {
        gridScale = scale;
    }
}
