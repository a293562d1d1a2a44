/*
 * Draws the chest slot backdrop on the hippocampus inventory screen when the mount is chested,
 * copying a region of the horse inventory texture into place relative to the screen's top-left
 * corner.
 */
package com.lorrato.abyssalascentcore.client.entity.hippocampus;

import com.lorrato.abyssalascentcore.compat.hippocampus.HippocampusChest;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.AbstractHorse;

/**
 * Draws the chest's slots on the hippocampus inventory screen, taken from the
 * horse inventory texture.
 */
public final class HippocampusChestSlots {

    private static final ResourceLocation HORSE_INVENTORY =
            new ResourceLocation("textures/gui/container/horse.png");

    private HippocampusChestSlots() {
    }

    /**
     * Draws the chest slots' background, if the hippocampus is chested.
     */
    public static void draw(GuiGraphics graphics, AbstractHorse mount,
                            int leftPos, int topPos, int imageHeight) {
        if (!HippocampusChest.isChested(mount)) {
            return;
        }
        // Copies a 90 by 54 pixel region, five by three 18-pixel cells, read from v = imageHeight
        // below the main image, to (79, 17) from the screen's corner; the caller must pass the
        // screen's own image height.
        graphics.m_280218_(HORSE_INVENTORY, leftPos + 79, topPos + 17, 0, imageHeight, 90, 54);
    }
}
