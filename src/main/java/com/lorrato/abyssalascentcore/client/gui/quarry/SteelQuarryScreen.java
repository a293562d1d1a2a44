/*
 * Shows a ChestMenu with any number of rows by stitching slices of the 54-slot chest background.
 * The constructor sizes the screen from rows, and the background method draws a title strip, one
 * slot-row slice per row, and then the inventory strip.
 */
package com.lorrato.abyssalascentcore.client.gui.quarry;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

/**
 * Chest-style screen for the steel quarry, drawn from the generic_54.png
 * container background with as many rows as the menu has.
 */
public class SteelQuarryScreen extends AbstractContainerScreen<ChestMenu> {

    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("textures/gui/container/generic_54.png");
    // Pixel heights inside generic_54.png: the title strip, one slot row, where
    // the inventory strip starts, and the inventory strip.
    private static final int TITLE = 17;
    private static final int ROW = 18;
    private static final int INVENTORY_AT = 126;
    private static final int INVENTORY = 96;

    private final int rows;

    public SteelQuarryScreen(ChestMenu menu, Inventory inven, Component title) {
        super(menu, inven, title);
        this.rows = menu.m_39265_();
        // With 3 rows the height is 114 + 54 = 168.
        this.f_97727_ = 114 + rows * ROW;
        // Placed 94 pixels above the bottom edge, which is 74 with three rows.
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int pMouseX, int pMouseY, float pPartialTick) {
        // m_280273_ runs before the super call and m_280072_ after it, so the container contents
        // are drawn between them.
        m_280273_(graphics);
        super.m_88315_(graphics, pMouseX, pMouseY, pPartialTick);
        m_280072_(graphics, pMouseX, pMouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.f_97735_;
        int top = this.f_97736_;
        // generic_54 with `rows` chest rows and the player inventory strip.
        graphics.m_280218_(BACKGROUND, left, top, 0, 0, this.f_97726_, TITLE);
        for (int i = 0; i < rows; ++i) {
            // Every chest row reuses the single slot-row slice at texture y = TITLE, so any row
            // count fits; row i lands at top + 17 + 18i.
            graphics.m_280218_(BACKGROUND, left, top + TITLE + i * ROW,
                    0, TITLE, this.f_97726_, ROW);
        }
        // The inventory strip is cut from texture y = 126 but drawn right after the last chest
        // row.
        graphics.m_280218_(BACKGROUND, left, top + TITLE + rows * ROW,
                0, INVENTORY_AT, this.f_97726_, INVENTORY);
    }
}
