/*
 * Draws hud content under a freshly pushed pose with an identity transform, so that while a screen
 * is open the overlay keeps its own size and position.
 */
package com.lorrato.abyssalascentcore.client.gui.hud;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws hud overlays under an identity pose so that an open screen does not
 * change their size or position.
 */
public final class HudUnderScreens {
    private HudUnderScreens() {}

    /**
     * Whether a hud draw must be neutralised: only when a screen is open.
     */
    public static boolean unscaled() {
        return Minecraft.m_91087_().f_91080_ != null;
    }

    /** Runs {@code hud} with an unscaled pose. Nests safely inside itself. */
    public static void draw(GuiGraphics graphics, Runnable hud) {
        graphics.m_280168_().m_85836_();
        // Both the pose and normal matrices of the pushed entry are reset, discarding any scale
        // the screen applied; the pop in finally restores them even if hud throws.
        graphics.m_280168_().m_85850_().m_252922_().identity();
        graphics.m_280168_().m_85850_().m_252943_().identity();
        try {
            hud.run();
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }
}
