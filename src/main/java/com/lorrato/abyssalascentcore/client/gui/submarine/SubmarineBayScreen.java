/*
 * Draws the submarine bay container: a 176 by 196 background, the boarded submarine rotating
 * inside a clipped window, and two arrows from SubmarineInventorySwitch that switch to the rider's
 * own inventory. The submarine is looked up each frame by the entity id the menu carries. Until
 * the client level holds that entity, only the background is drawn.
 */
package com.lorrato.abyssalascentcore.client.gui.submarine;

import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBayMenu;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;

import org.joml.Matrix4f;

/**
 * The submarine bay's container screen, showing the boarded submarine turning
 * slowly in a window beside the slots.
 */
public class SubmarineBayScreen extends AbstractContainerScreen<SubmarineBayMenu> {
    private static final ResourceLocation BACKGROUND = new ResourceLocation(
            "abyssal_ascent", "textures/gui/submarine_bay.png");

    /** The strip the submarine is shown in, on the texture. */
    private static final int WINDOW_X = 8;
    /**
     * The window rectangle is in texture pixels and is offset from the screen's left and top
     * edges.
     */
    private static final int WINDOW_Y = 17;
    private static final int WINDOW_W = 90;
    private static final int WINDOW_H = 84;

    /** Where the hull stands within it, so it is not sitting on the bottom. */
    private static final int STANDS_AT = 22;

    /**
     * SCALE is pixels per model unit, TILT is degrees about the x axis, and SPIN is degrees per
     * game tick.
     */
    private static final float SCALE = 13.0F;
    private static final float TILT = 15.0F;
    private static final float SPIN = 1.0F;

    public SubmarineBayScreen(SubmarineBayMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 196;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The arrows sit either side of the full panel and are centred on the window strip rather
        // than the whole screen. Both run toInventory.
        for (Button arrow : SubmarineInventorySwitch.arrows(this.f_97735_, this.f_97726_,
                this.f_97736_ + WINDOW_Y, WINDOW_H, SubmarineInventorySwitch::toInventory)) {
            this.m_142416_(arrow);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The dim background goes first and the hovered-slot tooltip last, so the tooltip is drawn
        // over the slots and the model.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.m_280218_(BACKGROUND, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_);
        this.renderSubmarine(graphics, partialTick);
    }

    /** The submarine entity, spinning inside the window strip, drawn with its own renderer. */
    private void renderSubmarine(GuiGraphics graphics, float partialTick) {
        // With no client or no level there is nothing to look the submarine up in, so only the
        // plain background shows.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null) {
            return;
        }
        // Returns null while the entity is not loaded on the client, in which case the window
        // stays empty.
        Entity submarine = this.f_96541_.f_91073_.m_6815_(this.f_97732_.submarineId());
        if (submarine == null) {
            return;
        }
        int left = this.f_97735_ + WINDOW_X;
        int top = this.f_97736_ + WINDOW_Y;
        // Clipping keeps the spinning hull inside the window. The clip is turned off again at the
        // end so the rest of the GUI is not cut.
        graphics.m_280588_(left, top, left + WINDOW_W, top + WINDOW_H);

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Moves to the window's horizontal centre and STANDS_AT above its bottom, for example top
        // + 84 - 22 = top + 62. The z of 100 puts the model in front of the background.
        pose.m_252880_(left + WINDOW_W / 2.0F, top + WINDOW_H - STANDS_AT, 100.0F);
        pose.m_252931_(new Matrix4f().scaling(SCALE, SCALE, -SCALE));
        // The 180 degree turn about z rights the model, since GUI y grows downward.
        pose.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(-TILT));
        // Turns by game time plus partial tick, so at SPIN 1 the hull makes one full turn every
        // 360 ticks.
        pose.m_252781_(Axis.f_252436_.m_252977_((float) ((this.f_96541_.f_91073_.m_46467_() + (double) partialTick) * SPIN % 360.0D)));

        Lighting.m_166384_();
        EntityRenderDispatcher dispatcher = this.f_96541_.m_91290_();
        // Shadows are off while the entity is drawn and turned back on straight after.
        dispatcher.m_114468_(false);
        // 15728880 is full brightness
        RenderSystem.runAsFancy(() -> dispatcher.m_114384_(submarine, 0.0, 0.0, 0.0, 0.0F,
                partialTick, pose, graphics.m_280091_(), 15728880));
        // Flushes the buffered vertices while this pose and lighting are still in place, before
        // the pose is popped and the lighting reset.
        graphics.m_280262_();
        dispatcher.m_114468_(true);
        pose.m_85849_();
        Lighting.m_84931_();

        graphics.m_280618_();
    }

}
