/*
 * Paints the skies that sit behind parallax art, working in quest units turned into screen pixels
 * through the panel origin, the quest minimum and the unit. Only layers that have both a parallax
 * rectangle and a sky are painted.
 */
package com.lorrato.abyssalascentcore.compat.ftbquests.gui;

import net.minecraft.client.gui.GuiGraphics;

public final class QuestStackSkies {
    private QuestStackSkies() {
    }

    /**
     * Each layer's sky inside its parallax rectangle: gradient bands from the sky's top down to its
     * line, then the layer's colour from the line to the rectangle's bottom.
     */
    static void drawSkiesBehind(final GuiGraphics graphics, final QuestStackBackground.Plan plan,
            final int panelX, final int panelY, final double qx0, final double qy0,
            final double unit) {
        double bpq = plan.blocksPerQuest();
        for (int layer = 0; layer < plan.hollow().length; layer++) {
            double[] rect = plan.hollow()[layer];
            QuestStackBackground.Sky sky = plan.skies().get(layer);
            if (rect == null || !sky.exists()) continue;
            // Edges are snapped to the block grid, then floored and ceiled outward so rounding
            // never narrows the rectangle.
            int x0 = (int) Math.floor(panelX + (Math.round(rect[0] * bpq) / bpq - qx0) * unit);
            int x1 = (int) Math.ceil(panelX + (Math.round(rect[1] * bpq) / bpq - qx0) * unit);
            double top = Math.round(rect[2] * bpq) / bpq;
            double bottom = Math.round(rect[3] * bpq) / bpq;
            // The ground line is clamped into [top, bottom] so the fill below it stays inside the
            // rectangle.
            double line = Math.max(top, Math.min(bottom, sky.line()));
            // n colours give n-1 bands, and fewer than two colours still give one band.
            int bands = Math.max(1, sky.colours().length - 1);
            for (int i = 0; i < bands; i++) {
                // Bands split the sky evenly and are then clipped to the rectangle; a sky from 0
                // to 9 with four colours has bands 3 units tall.
                double from = Math.max(top, sky.top() + (sky.line() - sky.top()) * i / bands);
                double to = Math.min(line, sky.top() + (sky.line() - sky.top()) * (i + 1) / bands);
                if (to <= from) continue;
                graphics.m_280024_(x0, screenY(panelY, from, qy0, unit), x1, screenY(panelY, to, qy0, unit),
                        0xff000000 | sky.colourAt(from), 0xff000000 | sky.colourAt(to));
            }
            if (bottom > line)
                graphics.m_280509_(x0, screenY(panelY, line, qy0, unit), x1, screenY(panelY, bottom, qy0, unit),
                        0xff000000 | plan.kinds().get(layer * 4).colour());
        }
    }

    private static int screenY(final int panelY, final double y, final double qy0, final double unit) {
        return (int) Math.round(panelY + (y - qy0) * unit);
    }

}
