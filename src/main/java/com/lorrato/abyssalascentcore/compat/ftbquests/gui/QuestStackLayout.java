/*
 * Places the per-dimension chapters one under another on a shared page by storing a page offset
 * for each in QuestStackView.OFFSETS. place walks the dimensions top to bottom, always keeping the
 * previous chapter's box and offset. Each chapter is shifted so its doorway quest sits directly
 * under the upper chapter's matching quest, with its top a margin below the upper chapter's
 * bottom. bounds supplies the boxes, widened to cover a parallax set, and gapAbove and
 * marginNeeded size the margin.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxSets;

import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.ChapterImage;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.QuestLink;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * For the chapter-per-dimension quest layout at runtime, the chapters are stacked on top of one another in the order of the configured dimensions. This class is responsible for calculating and placing the chapters accordingly.
 */
public final class QuestStackLayout {

    private QuestStackLayout() {
    }

    static void place(List<Chapter> dimensions) {
        // Boxes are in the chapter's own coordinates, so the stored offset of the chapter above
        // must be added to place it on the page.
        double[] above = null; // the bounds of the chapter above
        Chapter upper = null;
        List<Chapter> whole = QuestStackView.stackChapters();
        for (int i = 0; i < dimensions.size(); i++) {
            Chapter chapter = dimensions.get(i);
            double[] box = bounds(chapter);
            double dx = 0;
            double dy = 0;

            // The first dimension keeps an offset of (0, 0).
            if (above != null) {
                double[] upperOffset = QuestStackView.OFFSETS.get(upper);
                // The doorway pair between this pair of dimensions, so folding it in puts the
                // two doorways over each other.
                ResourceLocation meeting = QuestStackView.layer(upper).dimension();
                // Both chapters are asked for their quest tied to the upper chapter's dimension.
                // If either quest is missing, this chapter just takes the upper chapter's x
                // offset.
                Quest wayIn = QuestStackView.goingTo(upper, meeting);
                Quest portal = QuestStackView.goingTo(chapter, meeting);

                // Line the doorways up horizontally; stack this chapter below the upper one.
                dx = wayIn != null && portal != null
                        ? wayIn.getX() + upperOffset[0] - portal.getX()
                        : upperOffset[0];

                // Puts this box's top at the upper box's page bottom plus the gap, plus 3 rows
                // under a void. Example: upper bottom 5, upper y offset 10, gap 1.5, box top -4
                // gives dy 20.5.
                dy = above[3] + upperOffset[1] + gapAbove(dimensions, i)
                        + (QuestStackView.voidAbove(dimensions, whole, i) ? 3.0 : 0.0)
                        - box[1];
            }

            // Offsets snap to the quest grid. Example: grid 0.5 and dy 20.3 round to 20.5.
            double grid = ClientQuestFile.INSTANCE.getGridScale();
            QuestStackView.OFFSETS.put(chapter, new double[]{
                    Math.round(dx / grid) * grid,
                    Math.round(dy / grid) * grid});
            // The unshifted box is kept, which is why upperOffset is added back on the next pass.
            above = box;
            upper = chapter;
        }
    }

    /** The row margin between this dimension and the one above, padded as its neighbours' parallax sets need. */
    private static double gapAbove(List<Chapter> dimensions, int index) {
        // At least 1.5 rows, widened to whatever either neighbour's parallax set asks for.
        double gap = 1.5;
        gap = Math.max(gap, marginNeeded(dimensions, index - 1)); // the dimension above
        // The last dimension's own margin is not counted, since nothing lies below it.
        if (index < dimensions.size() - 1) {
            gap = Math.max(gap, marginNeeded(dimensions, index)); // this dimension, unless it is the last
        }
        return gap;
    }

    /** How far a dimension's parallax set reaches past its quest bounds. */
    private static double marginNeeded(List<Chapter> dimensions, int index) {
        Chapter chapter = dimensions.get(index);
        ParallaxSets.SetSpec set = ParallaxSets.forChapter(chapter.getFilename());
        if (set == null) {
            return 0;
        }
        double[] box = bounds(chapter);
        // The shortfall is how many quest rows taller the parallax set is than the chapter's box.
        double shortfall = set.height() / QuestStackConfig.blocksPerQuest() - (box[3] - box[1]);
        if (shortfall <= 0) {
            return 0;
        }
        if (index == 0) {
            // For the first dimension, 0.75 rows are forgiven and the rest doubled. Example: a
            // shortfall of 2 gives 2.5.
            return 2 * Math.max(0, shortfall - 0.75);
        }
        return shortfall;
    }

    /** Bounding box of a chapter's quests, links and images, as {minX, minY, maxX, maxY}. */
    static double[] bounds(Chapter chapter) {
        // Sentinel extremes; box[0] still at MAX_VALUE means nothing was found.
        double[] box = {Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (Quest quest : chapter.getQuests()) {
            grow(box, quest.getX(), quest.getY(), quest.getWidth(), quest.getHeight());
        }
        for (QuestLink link : chapter.getQuestLinks()) {
            grow(box, link.getX(), link.getY(), link.getWidth(), link.getHeight());
        }
        for (ChapterImage image : chapter.getImages()) {
            grow(box, image.getX(), image.getY(), image.getWidth(), image.getHeight());
        }
        ParallaxSets.SetSpec set = ParallaxSets.forChapter(chapter.getFilename());
        if (set != null) {
            // A parallax set reaches half its height above and below the chapter's centre, even
            // for a chapter with nothing in it.
            double half = set.height() / QuestStackConfig.blocksPerQuest() / 2.0;
            // An empty chapter starts from a zero box, so the set alone decides its height.
            if (box[0] == Double.MAX_VALUE) {
                box = new double[]{0, 0, 0, 0};
            }
            box[1] = Math.min(box[1], -half); // top
            box[3] = Math.max(box[3], half); // bottom
            return box;
        }
        return box[0] == Double.MAX_VALUE ? new double[]{0, 0, 0, 0} : box;
    }

    /**
     * Items are placed by their centre, so each extends half its width and height either way.
     */
    private static void grow(double[] box, double x, double y, double w, double h) {
        box[0] = Math.min(box[0], x - w / 2);
        box[1] = Math.min(box[1], y - h / 2);
        box[2] = Math.max(box[2], x + w / 2);
        box[3] = Math.max(box[3], y + h / 2);
    }
}
