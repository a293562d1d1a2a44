/*
 * Runs the stacked quest page's navigation against the live QuestPanel: chapter extents are
 * rebuilt from the quest buttons each time they are needed. The vertical gaps between those
 * extents split the page into one band per chapter, used to select the chapter under the mouse and
 * to shift the cursor into that chapter's coordinates through QuestStackView.OFFSETS. Scrolling,
 * chapter selection and settling all clamp to the screen's scroll height. The limit methods pass
 * horizontal, vertical and zoom bounds to ParallaxView outside editing. Every entry point checks
 * the stacked view first and otherwise returns a neutral answer.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxView;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestButtonAccessor;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestPanelAccessor;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestScreenAccessor;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Navigation for the chapter-per-dimension quest layout at runtime: scrolling, chapter
 * selection, and mapping the mouse into the frame of the chapter under it.
 */
public final class QuestStackNavigation {

    /**
     * Panel units per scroll unit. Example: a scroll of 1 lowers scrollY by 15.
     */
    private static final double STEP = 15;

    private QuestStackNavigation() {
    }

    /**
     * Each shown chapter's extent on the panel, from its quest buttons, as {minY, maxY, minX, maxX}.
     */
    static Map<Chapter, double[]> regions(QuestPanel panel) {
        // Keyed by identity, so each Chapter object gets its own region.
        Map<Chapter, double[]> regions = new IdentityHashMap<>();
        for (Widget widget : panel.getWidgets()) {
            if (widget instanceof QuestButton button) {
                Chapter chapter = ((QuestButtonAccessor) button).aacore$quest().getChapter();
                // A chapter gets a region only if it has at least one quest button on the panel.
                double[] region = regions.computeIfAbsent(chapter,
                        c -> new double[]{Double.MAX_VALUE, -Double.MAX_VALUE,
                                Double.MAX_VALUE, -Double.MAX_VALUE});
                region[0] = Math.min(region[0], button.posY);
                region[1] = Math.max(region[1], button.posY + button.height);
                region[2] = Math.min(region[2], button.posX);
                region[3] = Math.max(region[3], button.posX + button.width);
            }
        }
        return regions;
    }

    /**
     * Where the page steps from one shown chapter's quests to the next — halfway between
     * neighbouring regions, open at the top and the bottom.
     */
    private static Stretches stretches(Map<Chapter, double[]> regions) {
        // Kept in dimension order, top to bottom, leaving out dimensions that have no buttons.
        List<Chapter> shown = new ArrayList<>();
        for (Chapter chapter : QuestStackView.dimensions()) {
            if (regions.containsKey(chapter)) {
                shown.add(chapter);
            }
        }
        if (shown.isEmpty()) {
            return null;
        }
        // n shown chapters give n - 1 boundaries.
        double[] boundaries = new double[shown.size() - 1];
        for (int i = 0; i < boundaries.length; i++) {
            // Midway between one chapter's bottom and the next one's top. Example: 100 and 140
            // give 120.
            boundaries[i] = (regions.get(shown.get(i))[1] + regions.get(shown.get(i + 1))[0]) / 2.0;
        }
        return new Stretches(shown, boundaries);
    }

    /** Maps the mouse to a point inside its own chapter's frame, selecting the chapter under it. */
    public static double[] cursorInChapter(QuestScreen screen, QuestPanel panel,
                                           double pageX, double pageY) {
        if (!QuestStackView.editing() || !QuestStackView.stacked(screen)
                || QuestStackView.OFFSETS.isEmpty()
                || screen.getContextMenu().isPresent() || screen.isViewingQuest()) {
            return null;
        }
        Stretches stretches = stretches(regions(panel));
        if (stretches == null) {
            return null;
        }
        // The mouse height is turned into panel content coordinates: minus the panel's top, plus
        // its scroll.
        Chapter chapter = stretches.at(screen.getMouseY() - panel.getY() + panel.getScrollY());
        double[] offset = QuestStackView.OFFSETS.get(chapter);
        if (offset == null) {
            return null;
        }
        ((QuestScreenAccessor) screen).aacore$setSelectedChapter(chapter);
        // The chapter under the mouse is selected on every call that reaches here, and the point
        // is returned in that chapter's own coordinates.
        return new double[]{pageX - offset[0], pageY - offset[1]};
    }

    /**
     * Scrolls by a fixed step, clamped to the stacked page's height; a page shorter than the
     * panel is centred.
     */
    public static boolean scroll(QuestScreen screen, QuestPanel panel, double scroll) {
        if (!QuestStackView.stacked(screen) || QuestStackView.OFFSETS.isEmpty()) {
            return false;
        }
        double content = ((QuestScreenAccessor) screen).aacore$scrollHeight();
        // A positive scroll moves the page up.
        double y = panel.getScrollY() - scroll * STEP;
        // A page shorter than the panel gets a negative scroll that centres it. Example: content
        // 200 in a 300 panel gives -50.
        panel.setScrollY(content > panel.height
                ? Math.max(0, Math.min(content - panel.height, y))
                : (content - panel.height) / 2);
        return true;
    }

    /**
     * Selects a dimension's chapter and scrolls the page to it. A dimension not yet reached is
     * handled without doing anything.
     */
    public static boolean choose(QuestScreen screen, Chapter chapter) {
        // A dimension not yet reached returns true without selecting or scrolling.
        if (QuestStackView.isDimension(chapter) && !QuestStackView.reached(chapter)) {
            return true;
        }
        if (!QuestStackView.isDimension(chapter) || !QuestStackView.stacked(screen)
                || !QuestStackView.OFFSETS.containsKey(chapter)) {
            return false;
        }
        // The open quest is closed only when the selection actually changes.
        if (((QuestScreenAccessor) screen).aacore$selectedChapter() != chapter) {
            screen.closeQuest();
            ((QuestScreenAccessor) screen).aacore$setSelectedChapter(chapter);
        }
        scrollToChapter(screen, chapter);
        return true;
    }

    /**
     * Selects a dimension's chapter without scrolling the page.
     */
    public static boolean chooseInPlace(QuestScreen screen, Chapter chapter) {
        if (QuestStackView.isDimension(chapter) && QuestStackView.stacked(screen)
                && QuestStackView.OFFSETS.containsKey(chapter)) {
            if (((QuestScreenAccessor) screen).aacore$selectedChapter() != chapter) {
                screen.closeQuest();
                ((QuestScreenAccessor) screen).aacore$setSelectedChapter(chapter);
            }
            return true;
        }
        return false;
    }

    /**
     * Scrolls to the selected chapter, or, when it has no quests shown, to the lowest dimension
     * that does.
     */
    public static void settle(QuestScreen screen) {
        if (!QuestStackView.stacked(screen) || QuestStackView.OFFSETS.isEmpty()) {
            return;
        }
        Map<Chapter, double[]> regions = regions(screen.questPanel);
        Chapter chapter = ((QuestScreenAccessor) screen).aacore$selectedChapter();
        if (!regions.containsKey(chapter)) {
            List<Chapter> dimensions = QuestStackView.dimensions();
            chapter = null;
            // Searches from the last dimension upward, so the lowest one with buttons wins.
            for (int i = dimensions.size() - 1; i >= 0 && chapter == null; i--) {
                if (regions.containsKey(dimensions.get(i))) {
                    chapter = dimensions.get(i);
                }
            }
            if (chapter == null) {
                return;
            }
            // The selected chapter is not shown — select the target so the tabs light up.
            ((QuestScreenAccessor) screen).aacore$setSelectedChapter(chapter);
        }
        scrollToChapter(screen, chapter);
    }

    /**
     * Moves the page to a chapter's quests, centring them horizontally.
     */
    public static void scrollToChapter(QuestScreen screen, Chapter chapter) {
        if (!QuestStackView.stacked(screen) || !QuestStackView.OFFSETS.containsKey(chapter)) {
            return;
        }
        // Centre the chapter when it fits with a button's padding either side, otherwise show
        // its top with that padding above.
        QuestPanel panel = screen.questPanel;
        double[] region = regions(panel).get(chapter);
        if (region == null) {
            return;
        }
        double pad = screen.getQuestButtonSize();
        double height = region[1] - region[0];
        // Example: region 100 to 300, pad 20, panel 300: 240 fits, so y = 200 - 150 = 50. A region
        // of 100 to 500 does not fit, giving y = 80.
        double y = height + 2 * pad <= panel.height
                ? (region[0] + region[1]) / 2 - panel.height / 2
                : region[0] - pad;
        // The frame never scrolls past the page's own top or bottom — the same clamp the
        // wheel steps hold to.
        double content = ((QuestScreenAccessor) screen).aacore$scrollHeight();
        // When the page fits the panel, y is left unclamped.
        if (content > panel.height) {
            y = Math.max(0, Math.min(content - panel.height, y));
        }
        panel.setScrollY(y);
        // The horizontal scroll is centred on the region with no clamp.
        panel.setScrollX((region[2] + region[3]) / 2 - panel.width / 2);
    }

    /**
     * Limits horizontal panning to what the parallax view allows, outside editing.
     */
    public static double limitScrollX(QuestScreen screen, QuestPanel panel, double requested) {
        if (QuestStackView.editing() || !QuestStackView.stacked(screen)
                || QuestStackView.OFFSETS.isEmpty() || !ParallaxView.any()) {
            return requested;
        }
        // Pixels per quest unit: button size plus spacing.
        double unit = screen.getQuestButtonSize() + screen.getQuestButtonSpacing();
        return ParallaxView.limitScrollX(
                requested,
                ((QuestPanelAccessor) panel).aacore$questMinX(),
                unit,
                panel.width);
    }

    /**
     * Tells the zoom to stop zooming out once the parallax view would be too wide for the panel.
     */
    public static boolean zoomOutBlocked(QuestScreen screen, double candidate) {
        // Zooming is never blocked while editing, outside the stacked view or without a parallax
        // view.
        return QuestStackView.editing()
                || !QuestStackView.stacked(screen) || QuestStackView.OFFSETS.isEmpty()
                || !ParallaxView.any()
                ? false
                : ParallaxView.tooWide(candidate, screen.questPanel.width);
    }

    public static double limitScrollY(QuestScreen screen, QuestPanel panel, double requested) {
        QuestStackBackground.Plan stack = QuestStackView.plan;
        if (stack == null || QuestStackView.editing() || !QuestStackView.stacked(screen)
                || QuestStackView.OFFSETS.isEmpty()) {
            return requested;
        }

        double unit = screen.getQuestButtonSize() + screen.getQuestButtonSpacing();
        double questMinY = ((QuestPanelAccessor) panel).aacore$questMinY();
        requested = ParallaxView.limitScrollY(requested, questMinY, unit, panel.height);
        // A NaN roof means there is no roof limit to apply.
        if (Double.isNaN(stack.roof())) {
            return requested;
        }

        // Keep the page from scrolling above the highest row under the roof.
        double highest = stack.roof() - (stack.mostDepth() + 1) / stack.blocksPerQuest();
        return Math.max(requested, (highest - questMinY) * unit);
    }

    /** Which chapter a mouse height falls over, and where the frame between chapters sits. */
    record Stretches(List<Chapter> shown, double[] boundaries) {

        Chapter at(double y) {
            int index = 0;
            // Boundaries rise in list order. A y exactly on a boundary stays with the upper
            // chapter. Example: boundaries [120, 400] and y 250 give index 1.
            while (index < boundaries.length && y > boundaries[index]) {
                index++;
            }
            return shown.get(index);
        }
    }
}
