/*
 * Turns the shown dimension chapters into a QuestStackBackground.Plan. For each chapter it
 * resolves the configured layer, merges in the matching stack registry entry from the client's
 * connection, picks the seal blocks and places the chapter's bounds at its offset. Consecutive
 * placed boxes give the meeting lines, and the whole floor decides the void gaps. Those values
 * feed the skies, an optional roof and the parallax rectangles, which also widen the overall
 * bounds. Building a plan hands the parallax placements to ParallaxView as a side effect, and an
 * empty list gives null.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxSets;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxView;
import com.lorrato.abyssalascentcore.depth.stack.StackRegistry;
import com.lorrato.abyssalascentcore.depth.stack.StackRemap;

import dev.ftb.mods.ftbquests.quest.Chapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

/**
 * Reads a floor's dimensions into a drawable plan.
 */
public final class QuestStackPlan {
    private QuestStackPlan() {
    }

    static QuestStackBackground.Plan build(final List<Chapter> dimensions) {
        // Null rather than an empty plan; QuestStackPaint paints a flat fill when the plan is
        // null.
        if (dimensions.isEmpty()) return null;

        List<QuestStackConfig.Layer> layers = new ArrayList<>();
        List<ResourceLocation[]> seals = new ArrayList<>();
        // placed with the same bounds and offsets the dimensions are laid out with
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        // -Double.MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive double
        // and would wrongly floor the maximum at zero.
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        // One meeting and one void per neighbouring pair, so a single dimension gives empty
        // arrays.
        double[] meetings = new double[dimensions.size() - 1];
        double[] voids = new double[meetings.length];
        List<Chapter> whole = QuestStackView.stackChapters();
        for (int i = 0; i < voids.length; i++) {
            // measured against the whole floor, not only the part being shown
            voids[i] = QuestStackView.voidAbove(dimensions, whole, i + 1) ? 1.5 : 0.0;
        }

        double[] previous = null;
        List<double[]> placedBoxes = new ArrayList<>();
        for (int i = 0; i < dimensions.size(); i++) {
            Chapter chapter = dimensions.get(i);
            // Every shown chapter must have a configured layer under its filename.
            QuestStackConfig.Layer layer = QuestStackConfig.layers().get(chapter.getFilename());

            StackRegistry.Layer stack = stackLayer(layer.dimension());
            // The merged layer goes into layers, while the seals come straight from the registry
            // entry.
            layer = withStack(layer, stack);
            layers.add(layer);
            seals.add(seal(stack));

            double[] box = QuestStackLayout.bounds(chapter);
            double[] offset = QuestStackView.OFFSETS.getOrDefault(chapter, new double[] {0, 0});
            // Boxes are [minX, minY, maxX, maxY], shifted by the chapter's offset; a missing
            // offset counts as zero.
            double[] placed = {box[0] + offset[0], box[1] + offset[1],
                    box[2] + offset[0], box[3] + offset[1]};
            minX = Math.min(minX, placed[0]);
            minY = Math.min(minY, placed[1]);
            maxX = Math.max(maxX, placed[2]);
            maxY = Math.max(maxY, placed[3]);
            if (previous != null)
                meetings[i - 1] = (previous[3] + placed[1]) / 2.0;
            previous = placed;
            placedBoxes.add(placed);
        }
        List<QuestStackBackground.Sky> skies = buildSkies(dimensions, layers, placedBoxes, meetings, voids);
        double roof = buildRoof(dimensions, whole);
        double[][] hollow = placeParallax(dimensions, placedBoxes, meetings, voids);
        // Parallax rectangles are [left, right, top, bottom], ordered unlike the boxes, and null
        // for chapters without a set.
        for (double[] rect : hollow) {
            if (rect == null) continue;
            minX = Math.min(minX, rect[0]);
            maxX = Math.max(maxX, rect[1]);
            minY = Math.min(minY, rect[2]);
            maxY = Math.max(maxY, rect[3]);
        }
        return QuestStackBackground.plan(QuestStackBackground.kinds(layers, seals), meetings, voids,
                roof, skies, hollow, minX, minY, maxX, maxY);
    }

    /**
     * Each layer's sky runs from the top of its stretch down to its ground line, which sits at the
     * layer's ground-up-to fraction of the stretch. Layers with no sky get {@code Sky.NONE}.
     */
    private static List<QuestStackBackground.Sky> buildSkies(final List<Chapter> dimensions,
            final List<QuestStackConfig.Layer> layers, final List<double[]> placedBoxes,
            final double[] meetings, final double[] voids) {
        List<QuestStackBackground.Sky> skies = new ArrayList<>();
        for (int i = 0; i < dimensions.size(); i++) {
            QuestStackConfig.Layer layer = layers.get(i);
            if (!layer.hasSky()) { skies.add(QuestStackBackground.Sky.NONE); continue; }
            // The first layer starts 0.75 above its box, later ones at the previous meeting plus
            // its void; the bottom works the same way downward.
            double top = i == 0 ? placedBoxes.get(i)[1] - 0.75
                    : meetings[i - 1] + voids[i - 1];
            double bottom = i == dimensions.size() - 1 ? placedBoxes.get(i)[3] + 0.75
                    : meetings[i] - voids[i];
            // A stretch from 0 to 10 with groundUpTo 0.3 puts the ground line at 10 - 3 = 7.
            double line = bottom - layer.groundUpTo() * (bottom - top);
            skies.add(new QuestStackBackground.Sky(top, line, layer.skyColours()));
        }
        return skies;
    }

    /**
     * The roof above the first shown dimension when it is not the top of the whole stack; NaN
     * otherwise.
     */
    private static double buildRoof(final List<Chapter> dimensions, final List<Chapter> whole) {
        double roof = Double.NaN;
        // Compared by identity against the first chapter of the whole floor.
        if (!whole.isEmpty() && whole.get(0) != dimensions.get(0)) {
            double[] top = QuestStackLayout.bounds(dimensions.get(0));
            // The same 0.75 margin a top sky gets, applied to the offset box top.
            roof = top[1] + QuestStackView.OFFSETS.getOrDefault(dimensions.get(0), new double[]{0, 0})[1]
                    - 0.75;
        }
        return roof;
    }

    /**
     * Places each dimension's parallax set and returns the rectangles they cover, null for a
     * dimension with no set.
     */
    private static double[][] placeParallax(final List<Chapter> dimensions,
            final List<double[]> placedBoxes, final double[] meetings,
            final double[] voids) {
        List<ParallaxView.Placement> placements = new ArrayList<>();
        double[][] rects = new double[dimensions.size()][];
        double bpq = QuestStackConfig.blocksPerQuest();
        for (int i = 0; i < dimensions.size(); i++) {
            Chapter chapter = dimensions.get(i);
            ParallaxSets.SetSpec set = ParallaxSets.forChapter(chapter.getFilename());
            if (set == null) continue;
            double[] placed = placedBoxes.get(i);
            // the slice is sized by the art and snapped to the picture's block grid
            double sliceW = set.width() / bpq;
            double sliceH = set.height() / bpq;
            double top = i == 0 ? placed[1] - 0.75
                    : meetings[i - 1] + voids[i - 1];
            double bottom = i == dimensions.size() - 1 ? placed[3] + 0.75
                    : meetings[i] - voids[i];
            // Only the last dimension's stretch is lengthened, to at least the slice height.
            if (i == dimensions.size() - 1 && bottom - top < sliceH) bottom = top + sliceH;
            double offsetX = QuestStackView.OFFSETS.getOrDefault(chapter, new double[]{0, 0})[0];
            // The slice's left edge is snapped, then half the width is added back: offset 1.03,
            // width 4, 16 per quest gives snap(-0.97) = -1, so cx = 1.
            double cx = snap(offsetX - sliceW / 2.0, bpq) + sliceW / 2.0;
            double offsetY = QuestStackView.OFFSETS.getOrDefault(chapter, new double[]{0, 0})[1];
            double cy = snap(offsetY - sliceH / 2.0, bpq) + sliceH / 2.0;
            // A 15-block margin on each side, converted to quest units.
            double left = cx - sliceW / 2.0 - 15.0 / bpq;
            double right = cx + sliceW / 2.0 + 15.0 / bpq;
            // The placement's horizontal extent also covers the dimension's box, while the
            // returned rectangle keeps only the slice and its margin.
            placements.add(new ParallaxView.Placement(set, chapter.getFilename(), offsetX,
                    cx, cy, Math.min(left, placed[0]), Math.max(right, placed[2]), top, bottom));
            rects[i] = new double[] {left, right, cy - sliceH / 2.0, cy + sliceH / 2.0};
        }
        boolean endsInParallax = !dimensions.isEmpty()
                && ParallaxSets.forChapter(dimensions.get(dimensions.size() - 1).getFilename()) != null;
        // ParallaxView receives every placement at once, together with whether the last shown
        // dimension has a set.
        ParallaxView.place(placements, endsInParallax);
        return rects;
    }

    /**
     * Rounding to the picture's block grid.
     */
    private static double snap(final double place, final double blocksPerQuest) {
        // Math.round rounds halves upward: 0.53 at 16 per quest gives 8.48, then 8, then 0.5.
        return Math.round(place * blocksPerQuest) / blocksPerQuest;
    }

    /** What seals a layer's ends, from the stack registry, or obsidian when the layer is unknown. */
    private static ResourceLocation[] seal(final StackRegistry.Layer stack) {
        // Index 0 seals the top and index 1 the bottom.
        if (stack != null) return new ResourceLocation[] {stack.sealAtTop(), stack.sealAtBottom()};
        ResourceLocation obsidian = new ResourceLocation("minecraft", "obsidian");
        return new ResourceLocation[] {obsidian, obsidian};
    }

    /**
     * The stack registry's layer for a dimension, read off the client's connection. Null without a
     * connection, without the registry, or when no layer matches.
     */
    private static StackRegistry.Layer stackLayer(final ResourceLocation dimension) {
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        if (connection == null) return null;
        Optional<Registry<StackRegistry.Layer>> registry =
                connection.m_105152_().m_6632_(StackRegistry.KEY);
        if (registry.isEmpty()) return null;
        // dimensions are compared after remapping
        ResourceLocation wanted = StackRemap.mapped(dimension);
        for (StackRegistry.Layer layer : registry.get())
            if (StackRemap.mapped(layer.dimension()).equals(wanted))
                return layer;
        return null;
    }

    /** The catalogue's values where it states any, the configuration's where it does not. */
    private static QuestStackConfig.Layer withStack(final QuestStackConfig.Layer layer,
            final StackRegistry.Layer stack) {
        // The layer is returned unchanged when the registry gives neither block nor colour;
        // otherwise each falls back separately, and groundUpTo, sky colours and surface always
        // come from the configuration.
        if (stack == null || (stack.questBlock().isEmpty() && stack.questColour().isEmpty()))
            return layer;
        return new QuestStackConfig.Layer(layer.dimension(),
                stack.questColour().orElse(layer.colour()),
                stack.questBlock().orElse(layer.block()),
                layer.groundUpTo(), layer.skyColours(), layer.surface());
    }
}
