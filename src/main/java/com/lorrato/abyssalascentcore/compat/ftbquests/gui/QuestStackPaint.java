/*
 * Paints the quest panel's background whenever a dimension chapter is selected. It draws either a
 * flat fill in the selected layer's colour or, when the panel is stacked and a plan exists, the
 * plan as a picture or as blocks with parallax, followed by links between neighbouring dimensions.
 * The background is lined up with the buttons through a quest minimum read from the first quest
 * button and corrected by a baseline, which is learned once per panel and kept in static fields
 * across frames. Outside editing, each paint also re-selects the chapter found at the panel's
 * vertical middle, so drawing drives selection.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookBackdrop;
import com.lorrato.abyssalascentcore.client.gui.quest_book.QuestBookProfiler;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxView;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestButtonAccessor;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestPanelAccessor;
import com.lorrato.abyssalascentcore.mixins.compat.ftbquests.QuestScreenAccessor;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * The drawing behind a stack of dimensions: the layers, the seals and the ground line, the walls that
 * bring them together, the art behind, and the paths joining them.
 */
public final class QuestStackPaint {
    /** The ARGB colour of the line drawn between two dimensions a path connects. */
    private static final int LINK_COLOUR = 0xb0e8e0c8;

    /** The pixel width of the drawn path. */
    private static final int LINK_WIDTH = 2;

    /**
     * The panel the baseline belongs to; seeing any other panel makes anchoredMin learn the
     * baseline again.
     */
    private static QuestPanel anchoredPanel;

    /**
     * Difference, in quest units, between a button's reading and the panel's own minimum, taken on
     * the first call for anchoredPanel.
     */
    private static double baselineX;

    private static double baselineY;

    /**
     * The finally block makes every profiler start end in a stop, even when drawing throws.
     */
    public static void drawBackground(final GuiGraphics graphics, final QuestScreen screen) {
        long started = QuestBookProfiler.start();
        try {
            background(graphics, screen);
        } finally {
            QuestBookProfiler.stop(QuestBookProfiler.Section.BACKGROUND, started);
        }
    }

    private static void background(final GuiGraphics graphics, final QuestScreen screen) {
        Chapter selected = ((QuestScreenAccessor) screen).aacore$selectedChapter();
        if (!QuestStackView.isDimension(selected)) return;

        QuestPanel panel = screen.questPanel;
        int x = panel.getX();
        int y = panel.getY();
        int w = panel.width;
        int h = panel.height;
        // Fallback when there is no stacked layout, offsets or plan: one opaque fill, where OR-ing
        // 0xff000000 forces full alpha onto the layer's RGB colour.
        if (!QuestStackView.stacked(screen) || QuestStackView.OFFSETS.isEmpty()
                || QuestStackView.plan == null) {
            graphics.m_280509_(x, y, x + w, y + h, 0xff000000 | QuestStackView.layer(selected).colour());
            QuestBookBackdrop.covered();
            return;
        }

        List<Chapter> dimensions = QuestStackView.dimensions();
        Map<Chapter, double[]> regions = QuestStackNavigation.regions(panel);
        List<Chapter> shown = new ArrayList<>();
        // Iterating dimensions() rather than the map keeps the shown chapters in stack order.
        for (Chapter chapter : dimensions) if (regions.containsKey(chapter)) shown.add(chapter);
        // Returning here also skips the chapter-follow step at the end.
        if (shown.isEmpty()) return;

        // the seam between two dimensions sits halfway between the end of one region and the start
        // of the next
        double[] boundaries = new double[shown.size() - 1];
        // Each region is read as [start, end]; a region ending at 10 followed by one starting at
        // 14 gives a boundary of 12, and n shown chapters give n-1 boundaries.
        for (int i = 0; i < boundaries.length; i++)
            boundaries[i] = (regions.get(shown.get(i))[1] + regions.get(shown.get(i + 1))[0]) / 2.0;
        double scroll = panel.getScrollY();
        // Pixels per quest unit, button size plus spacing, used to turn quest coordinates into
        // screen offsets.
        double unit = screen.getQuestButtonSize() + screen.getQuestButtonSpacing();
        double[] anchored = anchoredMin(panel, unit);
        double questMinX = anchored[0];
        double questMinY = anchored[1];
        // Drawing is bounded to the panel rectangle here, and the bound is released in finally so
        // a throw cannot leave it set.
        graphics.m_280588_(x, y, x + w, y + h);
        try {
            // Parallax is handed over as a Runnable so whichever renderer runs decides where it
            // falls in its own layering.
            Runnable parallax = () -> ParallaxView.draw(graphics, x, y, w, h, panel.getScrollX(),
                    scroll, questMinX, questMinY, unit);
            // editing always draws the blocks; otherwise the blocks are drawn only when the picture
            // could not be
            if (QuestStackView.editing() || !QuestStackBackground.drawPicture(graphics, QuestStackView.plan,
                    x, y, w, h, panel.getScrollX(), scroll, questMinX, questMinY, unit, parallax))
                QuestStackBackground.drawBlocks(graphics, QuestStackView.plan, x, y, w, h,
                        panel.getScrollX(), scroll, questMinX, questMinY, unit, parallax);
            QuestBookBackdrop.covered();
        } finally {
            graphics.m_280618_();
        }
        // Links are drawn after the bound is released; join clamps and rejects against the panel
        // by itself.
        for (int index = 0; index + 1 < shown.size(); index++)
            join(graphics, panel, shown.get(index), shown.get(index + 1));
        // outside editing, the selected chapter follows the dimension at the middle of the panel
        if (!QuestStackView.editing()) {
            // The panel's middle in scrolled coordinates, scroll plus half the height, picks the
            // chapter through the boundaries computed above.
            Chapter inView = new QuestStackNavigation.Stretches(shown, boundaries)
                    .at(scroll + h / 2.0);
            // Compared by identity, and the screen is only written when the chapter changes.
            if (inView != selected)
                ((QuestScreenAccessor) screen).aacore$setSelectedChapter(inView);
        }
    }

    /**
     * The quest minimum, read off the first quest button on the panel and corrected by the offset
     * learned the first time this panel was seen. Falls back to the panel's own minimum when there is
     * no quest button.
     */
    private static double[] anchoredMin(final QuestPanel panel, double unit) {
        double ownX = ((QuestPanelAccessor) panel).aacore$questMinX();
        double ownY = ((QuestPanelAccessor) panel).aacore$questMinY();
        for (Widget widget : panel.getWidgets()) {
            if (!(widget instanceof QuestButton button)) continue;
            Quest quest = ((QuestButtonAccessor) button).aacore$quest();
            QuestPositionableButton.Position at = QuestStackView.moved(quest.getChapter(),
                    new QuestPositionableButton.Position(quest.getX(), quest.getY(), quest.getWidth(),
                            quest.getHeight()));
            // The quest's left edge (centre minus half width, after QuestStackView.moved) minus
            // the button offset in quest units; a quest at x 5, width 1, with posX 90 and unit 30
            // reads 4.5 - 3 = 1.5.
            double readX = at.x() - at.w() / 2.0 - button.posX / unit;
            double readY = at.y() - at.h() / 2.0 - button.posY / unit;
            // the offset between the button's reading and the panel's own is learned once per panel
            if (anchoredPanel != panel) {
                anchoredPanel = panel;
                baselineX = readX - ownX;
                baselineY = readY - ownY;
            }
            return new double[] {readX - baselineX, readY - baselineY};
        }
        // Without a quest button the panel's own values are used and the baseline is left
        // untouched.
        return new double[] {ownX, ownY};
    }

    /**
     * The path binding two neighbouring dimensions: a vertical line from the upper one's way in to the
     * lower one's portal, clipped to the panel.
     */
    private static void join(final GuiGraphics graphics, final QuestPanel panel,
            final Chapter upper, final Chapter lower) {
        // Both ends are the quests heading to the upper layer's dimension: the way in on the upper
        // chapter and the portal on the lower.
        ResourceLocation meeting = QuestStackView.layer(upper).dimension();
        Quest wayIn = QuestStackView.goingTo(upper, meeting);
        Quest portal = QuestStackView.goingTo(lower, meeting);
        QuestButton from = null;
        QuestButton to = null;
        // the buttons are searched for by the quest they carry
        for (Widget widget : panel.getWidgets()) {
            if (!(widget instanceof QuestButton button)) continue;
            Quest quest = ((QuestButtonAccessor) button).aacore$quest();
            if (quest == wayIn) from = button;
            if (quest == portal) to = button;
        }
        // Nothing is drawn unless both quests have a button on this panel.
        if (from == null || to == null) return;

        // Screen position is the panel origin plus the button position minus scroll.
        int centreX = (int) Math.round(panel.getX() + from.posX + from.width / 2.0
                - panel.getScrollX());
        // The line runs from the upper button's bottom edge to the lower button's top edge.
        int top = (int) Math.round(panel.getY() + from.posY + from.height - panel.getScrollY());
        int bottom = (int) Math.round(panel.getY() + to.posY - panel.getScrollY());
        // Vertically the line is clamped to the panel and dropped when nothing is left;
        // horizontally it is only dropped, never moved.
        top = Math.max(top, panel.getY());
        bottom = Math.min(bottom, panel.getY() + panel.height);
        if (bottom <= top) return;
        if (centreX < panel.getX() || centreX > panel.getX() + panel.width) return;
        // With LINK_WIDTH 2 the line covers centreX - 1 up to centreX + 1.
        graphics.m_280509_(centreX - LINK_WIDTH / 2, top, centreX - LINK_WIDTH / 2 + LINK_WIDTH,
                bottom, LINK_COLOUR);
    }
}
