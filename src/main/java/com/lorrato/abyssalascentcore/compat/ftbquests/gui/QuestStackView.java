/*
 * Treats a chapter as a dimension chapter when QuestStackConfig has a layer for its filename, and
 * shows all such chapters together as one stacked quest page. dimensions() decides which of them
 * the player may see. addWidgets places that list through QuestStackLayout, fills the panel with
 * the chapters' images, quests and links, and builds the background plan. OFFSETS holds a
 * per-chapter shift that onPage and moved add to coordinates. addWidgets clears it first, so a
 * chapter with no entry keeps its own coordinates. Scrolling, choosing and painting are delegated
 * to QuestStackNavigation and QuestStackPaint, while opened and closed load config and prepare
 * parallax around the screen's lifetime.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxReady;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxSets;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxView;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.DimensionTaskAccessor;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestScreenAccessor;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.ChapterImageButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestLinkButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.task.DimensionTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class QuestStackView {

    public static final String DEFAULT_CHAPTER = "undergarden";

    static final double GAP = 1.5;
    static final double VOID = 3.0;

    /**
     * Keyed by identity, so the same Chapter instance must be used for lookups; cleared at the
     * start of every addWidgets call.
     */
    static final Map<Chapter, double[]> OFFSETS = new IdentityHashMap<>();

    /**
     * Rebuilt by addWidgets for the current stack; handed to QuestStackBackground only outside
     * edit mode.
     */
    static QuestStackBackground.Plan plan;

    private QuestStackView() {}

    public static boolean isDimension(Chapter chapter) {
        return layer(chapter) != null;
    }

    public static boolean stacked(QuestScreen screen) {
        return ClientQuestFile.INSTANCE != null
                && isDimension(((QuestScreenAccessor) screen).aacore$selectedChapter());
    }

    static boolean editing() {
        return ClientQuestFile.INSTANCE != null && ClientQuestFile.INSTANCE.canEdit();
    }

    private static boolean allShown() {
        return editing() || QuestReveal.previewAll();
    }

    private static boolean hasTeamData(ClientQuestFile file) {
        return file != null && file.selfTeamData != null && file.selfTeamData.getFile() != null;
    }

    /**
     * Order follows the default group's visible chapters. Only dimension chapters are kept, and
     * outside edit or preview-all mode chapters above a broken portal link are dropped.
     */
    static List<Chapter> dimensions() {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        List<Chapter> all = new ArrayList<>();
        if (!hasTeamData(file)) {
            return all;
        }

        for (Chapter chapter : file.getDefaultChapterGroup().getVisibleChapters(file.selfTeamData)) {
            if (isDimension(chapter)) {
                all.add(chapter);
            }
        }
        if (allShown()) {
            return all;
        }

        // Walks upward from the second-to-last chapter: chapter i is linked when chapter i+1 has a
        // completed quest with a dimension task for chapter i's dimension. The first unlinked i
        // found stops the walk. Example with A,B,C,D: D's portal to C is done, but C's portal to B
        // is not, so lowestHidden = 1 and A and B become candidates for hiding. The last chapter
        // is never a candidate, and with fewer than two chapters nothing is.
        int lowestHidden = -1;
        for (int i = all.size() - 2; i >= 0; i--) {
            // layer() cannot return null here because every chapter in all passed isDimension.
            Quest portal = goingTo(all.get(i + 1), layer(all.get(i)).dimension());
            if (portal == null || !file.selfTeamData.isCompleted(portal)) {
                lowestHidden = i;
                break;
            }
        }
        Chapter previewed = previewed(file);

        List<Chapter> reached = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            Chapter chapter = all.get(i);
            // A candidate chapter still shows if it is the chapter of the quest being previewed or
            // if any of its quests is completed.
            if (i <= lowestHidden
                    && chapter != previewed
                    && chapter.getQuests().stream().noneMatch(file.selfTeamData::isCompleted)) {
                continue;
            }
            reached.add(chapter);
        }
        return reached;
    }

    /**
     * Null unless a reveal is active and its quest id resolves in the quest file.
     */
    private static Chapter previewed(ClientQuestFile file) {
        Quest quest = QuestReveal.active() ? file.getQuest(QuestReveal.shownQuest()) : null;
        return quest == null ? null : quest.getChapter();
    }

    /**
     * True when a hidden chapter was skipped between entries i-1 and i. Example: all=[A,B,C],
     * reached=[A,C] at i=1 gives index 2 against 0+1, so true; i=0 is always false.
     */
    static boolean voidAbove(List<Chapter> reached, List<Chapter> all, int i) {
        return i > 0 && all.indexOf(reached.get(i)) != all.indexOf(reached.get(i - 1)) + 1;
    }

    /**
     * Same chapters as dimensions() before any completion filtering.
     */
    static List<Chapter> stackChapters() {
        ClientQuestFile file = ClientQuestFile.INSTANCE;
        List<Chapter> chapters = new ArrayList<>();
        if (!hasTeamData(file)) {
            return chapters;
        }

        for (Chapter chapter : file.getDefaultChapterGroup().getVisibleChapters(file.selfTeamData)) {
            if (isDimension(chapter)) {
                chapters.add(chapter);
            }
        }
        return chapters;
    }

    /**
     * Non-dimension chapters always count as reached; otherwise dimensions() is rebuilt on each
     * call.
     */
    public static boolean reached(Chapter chapter) {
        return !isDimension(chapter) || allShown() || dimensions().contains(chapter);
    }

    public static List<Chapter> listed(List<Chapter> stack) {
        if (allShown()) return stack;
        List<Chapter> listed = new ArrayList<>(stack);
        listed.removeIf(chapter -> !reached(chapter));
        return listed;
    }

    /**
     * Returns a new array; a null chapter or one with no shift gives the coordinates back
     * unchanged.
     */
    public static double[] onPage(Chapter chapter, double localX, double localY) {
        double[] shift = chapter == null ? null : OFFSETS.get(chapter);
        return shift == null ? new double[]{localX, localY} : new double[]{localX + shift[0], localY + shift[1]};
    }

    record Layer(ResourceLocation dimension, int colour, ResourceLocation block) {}

    /**
     * Null means the chapter is not part of the stack; the config entry is copied into the local
     * record.
     */
    static Layer layer(Chapter chapter) {
        if (chapter == null) return null;
        QuestStackConfig.Layer layer = QuestStackConfig.layers().get(chapter.getFilename());
        return layer == null ? null : new Layer(layer.dimension(), layer.colour(), layer.block());
    }

    /**
     * Returns the first quest, in chapter order, that has a dimension task whose key matches
     * dimension. Tasks with a null key are skipped; null when none match.
     */
    static Quest goingTo(Chapter chapter, ResourceLocation dimension) {
        for (Quest quest : chapter.getQuests()) {
            for (Task task : quest.getTasks()) {
                if (task instanceof DimensionTask) {
                    ResourceKey<?> key = ((DimensionTaskAccessor) task).aacore$dimension();
                    if (key != null && key.m_135782_().equals(dimension)) {
                        return quest;
                    }
                }
            }
        }
        return null;
    }

    public static boolean addWidgets(QuestScreen screen, QuestPanel panel) {
        // Cleared even when the screen is not stacked, so shifts from an earlier build cannot move
        // buttons on an ordinary chapter.
        OFFSETS.clear();
        // False tells the caller the stack added nothing.
        if (!stacked(screen)) return false;

        ClientQuestFile file = ClientQuestFile.INSTANCE;
        List<Chapter> stack = dimensions();
        QuestStackLayout.place(stack);
        for (Chapter chapter : stack) {
            chapter.getImages().stream()
                    .filter(image -> file.canEdit() || image.shouldShowImage(file.selfTeamData))
                    .sorted(Comparator.comparingInt(ChapterImage::getOrder))
                    .forEach(image -> panel.add(new ChapterImageButton(panel, image)));
            chapter.getQuests().forEach(quest -> panel.add(new QuestButton(panel, quest)));
            chapter.getQuestLinks().forEach(link -> link.getQuest()
                    .ifPresent(target -> panel.add(new QuestLinkButton(panel, link, target))));
        }
        plan = QuestStackPlan.build(stack);
        if (!editing()) {
            QuestStackBackground.prepare(plan);
        }
        // Runs last so the buttons are positioned after every chapter's widgets have been added.
        panel.alignWidgets();
        return true;
    }

    /**
     * Like onPage, but keeps the width and height and returns the given position itself when the
     * chapter has no shift.
     */
    public static QuestPositionableButton.Position moved(Chapter chapter,
                                                         QuestPositionableButton.Position screen) {
        double[] shift = OFFSETS.get(chapter);
        return shift == null ? screen : new QuestPositionableButton.Position(
                screen.x() + shift[0], screen.y() + shift[1], screen.w(), screen.h());
    }

    public static double[] cursorInChapter(QuestScreen screen, QuestPanel panel,
                                           double panelMouseX, double panelMouseY) {
        return QuestStackNavigation.cursorInChapter(screen, panel, panelMouseX, panelMouseY);
    }

    public static boolean scroll(QuestScreen screen, QuestPanel panel, double h) {
        return QuestStackNavigation.scroll(screen, panel, h);
    }

    public static boolean choose(QuestScreen screen, Chapter chapter) {
        return QuestStackNavigation.choose(screen, chapter);
    }

    public static boolean chooseInPlace(QuestScreen screen, Chapter chapter) {
        return QuestStackNavigation.chooseInPlace(screen, chapter);
    }

    /**
     * Parallax for the selected chapter is kept ready only if it is a reached dimension chapter;
     * otherwise it falls back to openingChapter, which may be null.
     */
    public static void closed(QuestScreen screen) {
        ParallaxView.releaseAll();
        Chapter chapter = ((QuestScreenAccessor) screen).aacore$selectedChapter();
        ParallaxReady.prepare(isDimension(chapter) && reached(chapter)
                ? chapter.getFilename() : openingChapter());
    }

    /**
     * The last chapter in dimensions() is the one the hiding rule always keeps, so it is null only
     * when no dimension chapter is visible.
     */
    public static String openingChapter() {
        List<Chapter> stack = dimensions();
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).getFilename();
    }

    public static void settle(QuestScreen screen) {
        QuestStackNavigation.settle(screen);
    }

    public static void scrollToChapter(QuestScreen screen, Chapter chapter) {
        QuestStackNavigation.scrollToChapter(screen, chapter);
    }

    public static void drawBackground(GuiGraphics gfx, QuestScreen screen) {
        QuestStackPaint.drawBackground(gfx, screen);
    }

    public static double limitScrollX(QuestScreen screen, QuestPanel panel, double x) {
        return QuestStackNavigation.limitScrollX(screen, panel, x);
    }

    public static boolean zoomOutBlocked(QuestScreen screen, double target) {
        return QuestStackNavigation.zoomOutBlocked(screen, target);
    }

    /**
     * Prefers the selected chapter if it has a parallax set, then the chapter of the first current
     * placement, else null.
     */
    public static String parallaxChapter(QuestScreen screen) {
        Chapter chapter = ((QuestScreenAccessor) screen).aacore$selectedChapter();
        if (chapter != null && ParallaxSets.forChapter(chapter.getFilename()) != null) {
            return chapter.getFilename();
        }
        List<ParallaxView.Placement> shown = ParallaxView.placements();
        return shown.isEmpty() ? null : shown.get(0).chapter();
    }

    public static double limitScrollY(QuestScreen screen, QuestPanel panel, double y) {
        return QuestStackNavigation.limitScrollY(screen, panel, y);
    }

    /**
     * Config is reloaded on every open; parallax sets are reloaded and timed only when stale, and
     * the view is invalidated after that reload.
     */
    public static void opened() {
        QuestStackConfig.load();
        ParallaxView.retry();

        if (!ParallaxSets.stale()) {
            return;
        }
        long start = QuestBookProfiler.start();
        ParallaxSets.reload();
        QuestBookProfiler.stop(QuestBookProfiler.Section.RELOAD, start);
        ParallaxView.invalidate();
    }
}
