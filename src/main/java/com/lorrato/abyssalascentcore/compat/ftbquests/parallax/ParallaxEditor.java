/*
 * Shows a chapter's parallax regions in an FTB Library config screen and stores the edited result
 * through ParallaxRegions. open copies up to REGIONS regions into parallel arrays and binds one
 * config subgroup per row, whose setters write back into those arrays. When the edit is accepted,
 * the region list is rebuilt from the arrays. Rows with no stored region start as an empty range
 * with the set's colours.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.parallax;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Color4I;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-game editor for a chapter's parallax regions: each a range with its own fog, grass and
 * water colours. Ranges whose end is not past their start are dropped when saved.
 */
public final class ParallaxEditor {
    /** The number of regions the editor shows. */
    public static final int REGIONS = 6;

    private static final String ROOT = "abyssalascentcore_parallax";

    private ParallaxEditor() {
    }

    public static void open(String chapter) {
        // A chapter without a parallax set gets no editor.
        ParallaxSets.SetSpec set = ParallaxSets.forChapter(chapter);
        if (set == null) {
            return;
        }

        List<ParallaxRegions.Region> current = ParallaxRegions.regions(chapter);
        // With nothing stored, the rows start from the view's default regions, so accepting
        // without edits stores those defaults. Any region past the sixth is neither shown nor
        // passed back to ParallaxRegions.set.
        List<ParallaxRegions.Region> scanRegions = current.isEmpty() ? ParallaxView.defaultRegions(set) : current;
        double[] from = new double[REGIONS];
        double[] to = new double[REGIONS];
        Color4I[] fog = new Color4I[REGIONS];
        Color4I[] grass = new Color4I[REGIONS];
        Color4I[] water = new Color4I[REGIONS];
        for (int i = 0; i < REGIONS; i++) {
            ParallaxRegions.Region region = i < scanRegions.size() ? scanRegions.get(i) : null;
            from[i] = region == null ? 0.0 : region.from();
            // An unused row runs from 0 to 0, which the save step drops unless it is edited into a
            // non-empty range.
            to[i] = region == null ? 0.0 : region.to();
            fog[i] = Color4I.rgb(region == null ? set.fog() : region.fog());
            grass[i] = Color4I.rgb(region == null ? set.grass() : region.grass());
            water[i] = Color4I.rgba(region == null ? set.water() : region.water());
        }
        // Receives whether the edit was accepted; otherwise nothing is stored and the edited
        // arrays are simply dropped.
        ConfigGroup root = new ConfigGroup(ROOT, accepted -> {
            if (accepted) {
                List<ParallaxRegions.Region> claimed = new ArrayList<>();
                for (int i = 0; i < REGIONS; i++) {
                    // Only non-empty ranges are kept.
                    if (to[i] > from[i]) {
                        // Example: a row from 10 to 10 is dropped and one from 10 to 12 is kept.
                        // Water goes back with its alpha; fog and grass lose theirs.
                        claimed.add(new ParallaxRegions.Region(from[i], to[i], rgb(fog[i]), rgb(grass[i]), argb(water[i])));
                    }
                }
                ParallaxRegions.set(chapter, claimed);
            }
        });
        // One subgroup per region.
        for (int row = 0; row < REGIONS; row++) {
            // A per-iteration copy of row, because the setter lambdas can capture only effectively
            // final locals.
            int region = row;
            ConfigGroup group = root.getOrCreateSubgroup("region_" + (row + 1));
            // Both ends of the range are limited to -100000 to 100000, with 0 as the default.
            group.addDouble("from", from[row], value -> from[region] = value, 0.0, -100000.0, 100000.0);
            group.addDouble("to", to[row], value -> to[region] = value, 0.0, -100000.0, 100000.0);
            group.addColor("fog", fog[row], value -> fog[region] = value, Color4I.rgb(set.fog()));
            group.addColor("grass", grass[row], value -> grass[region] = value, Color4I.rgb(set.grass()));
            group.addColor("water", water[row], value -> water[region] = value, Color4I.rgba(set.water())).withAlphaEditing();
        }
        root.setNameKey(set.titleKey());
        new EditConfigScreen(root).setAutoclose(true).openGui();
    }

    /**
     * Packs the colour as 0xRRGGBB and drops alpha: red 255, green 128 and blue 0 give 0xFF8000.
     */
    private static int rgb(Color4I colour) {
        return colour.redi() << 16 | colour.greeni() << 8 | colour.bluei();
    }

    private static int argb(Color4I colour) {
        // Alpha goes in the top byte, so any alpha of 128 or more makes the result negative as an
        // int.
        return colour.alphai() << 24 | rgb(colour);
    }
}
