/*
 * Decides what the reforge button reads at any moment, using two timestamps kept in static state.
 * reached() and rolled(id) record events, and label() and tint() compare the clock against
 * REACHED_MILLIS and SHOW_MILLIS, so each face expires without any reset call. forget() clears
 * both, so a new screen starts on the ordinary face. name resolves ids against Reforged's tier
 * data and is shared with the target list and the perk lines.
 */
package com.lorrato.abyssalascentcore.client.gui.anvil.reforge;

import com.stereowalker.tiered.Reforged;
import com.stereowalker.tiered.api.PotentialAttribute;

import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;

/**
 * Turns a rolled reforge's id into the button's text.
 *
 * The id resolves to the reforge's display name, carrying its own style, so the button shows
 * what landed.
 */
public final class ReforgeButtonLabel {

    /** How long the reroll stays on display before the button returns to {@code gui.abyssalascentcore.reforge}. */
    private static final long SHOW_MILLIS = 2000L;

    /** The button's ordinary face before any reroll has landed. */
    private static final Component REFORGE = Component.m_237115_("gui.abyssalascentcore.reforge");

    /** The face shown right after {@link #reached()} is called. */
    private static final Component REACHED =
            Component.m_237115_("gui.abyssalascentcore.reforge_reached")
                    .m_130938_(s -> s.m_178520_(0xFF2020));

    /** How long the reached face stays up. */
    private static final long REACHED_MILLIS = 1500L;

    /**
     * Starting at minus REACHED_MILLIS keeps now minus reachedAt at 1500 or more for any clock
     * reading of zero or above, so the reached face stays off until reached() runs.
     */
    private static long reachedAt = -REACHED_MILLIS;

    private static Component rolled;
    private static long rolledAt;

    private ReforgeButtonLabel() {}

    /** Show the reached face from now on for its time. */
    public static void reached() {
        reachedAt = Util.m_137550_();
    }

    /** A reforge landed on the held stack; remember which one until its time is up. */
    public static void rolled(String id) {
        Component name = name(ResourceLocation.m_135820_(id));
        // An id that name cannot resolve leaves the earlier result and its time as they were.
        if (name != null) {
            rolled = name;
            rolledAt = Util.m_137550_();
        }
    }

    /**
     * Resolve a reforge id to its name component, carrying the reforge's own style, or null when
     * Reforged does not know the id.
     */
    public static MutableComponent name(ResourceLocation id) {
        PotentialAttribute tier = id == null ? null : Reforged.TIER_DATA.getTiers().get(id);
        if (tier == null) return null;
        // A literal name wins; otherwise the tier's translation key is used.
        MutableComponent name =
                tier.getLiteralName() != null
                        ? Component.m_237113_(tier.getLiteralName())
                        : Component.m_237115_(Util.m_137492_("tier", id));
        return name.m_130948_(tier.getStyle());
    }

    /** The reforge's own colour while its display time runs, else none. */
    public static TextColor tint() {
        // Null when nothing has rolled or when its 2000 ms have passed.
        return rolled != null && Util.m_137550_() - rolledAt < SHOW_MILLIS
                ? rolled.m_7383_().m_131135_() : null;
    }

    /**
     * Kept legible on the grey button plate: a colour below a brightness threshold is blended
     * 60% toward white, so it keeps its hue and stays readable.
     */
    public static int visibleOnGrey(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        double luma = 0.299 * r + 0.587 * g + 0.114 * b;
        // Only colours whose weighted brightness is below 90 out of 255 are changed.
        if (luma >= 90) return rgb;
        r = r + (255 - r) * 6 / 10;
        g = g + (255 - g) * 6 / 10;
        b = b + (255 - b) * 6 / 10;
        // Integer blend: pure blue 0x0000FF has a luma of about 29, so r and g become 255 * 6 / 10
        // = 153 and the result is 0x9999FF.
        return (r << 16) | (g << 8) | b;
    }

    /** What the button shows right now: the reached face, then the result, then the ordinary name. */
    public static Component label() {
        if (Util.m_137550_() - reachedAt < REACHED_MILLIS) return REACHED;
        return rolled != null && Util.m_137550_() - rolledAt < SHOW_MILLIS ? rolled : REFORGE;
    }

    /** Drop what is shown, so the next screen opens on the ordinary face. */
    public static void forget() {
        reachedAt = -REACHED_MILLIS;
        // rolledAt is left as it is; with rolled null, tint and label never read it.
        rolled = null;
    }
}
