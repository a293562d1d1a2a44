/*
 * Cancels Gui.renderPortalOverlay at its start and draws its own overlay instead. It shows one
 * 16-pixel frame from a vertical strip of 32 frames, picked from a world counter, tinted by an
 * eased alpha and stretched over the area given by f_92977_ and f_92978_. Depth and colour state
 * changed for the draw are set back afterwards.
 */
package com.lorrato.abyssalascentcore.mixins.feature.portal;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the portal overlay with the animated frames of
 * {@code abyssal_ascent:textures/misc/portal_overlay.png}, stretched over the
 * full screen.
 */
@Mixin(Gui.class)
public abstract class MixinGuiPortalOverlay
{
    private static final ResourceLocation OVERLAY =
        new ResourceLocation("abyssal_ascent", "textures/misc/portal_overlay.png");

    private static final int FRAME = 16;    // the source image is 16x16 frames, stacked
    private static final int FRAMES = 32;

    @Shadow @Final protected Minecraft f_92986_;
    @Shadow protected int f_92977_;
    @Shadow protected int f_92978_;

    @Inject(method = "renderPortalOverlay", at = @At("HEAD"), cancellable = true)
    private void aacore$blackPortal(GuiGraphics graphics, float strength, CallbackInfo ci)
    {
        // Cancelled up front, so the vanilla overlay never draws and everything below replaces it.
        ci.cancel();

        // Ease the strength in while it is still rising.
        if (strength < 1.0F)
        {
            // Raises strength to the fourth power and maps it into 0.2 to 1. For example, 0.5
            // becomes 0.0625 and then 0.25, and 0 becomes 0.2, so the overlay is never fully
            // transparent while rising. At 1.0 or more this step is skipped.
            strength *= strength;
            strength *= strength;
            strength  = strength * 0.8F + 0.2F;
        }

        // Frame 0 when f_92986_.f_91073_ is null; otherwise m_46467_() modulo 32, so a value of 70
        // picks frame 6.
        int frame = f_92986_.f_91073_ == null ? 0
            : (int) (f_92986_.f_91073_.m_46467_() % FRAMES);

        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();

        graphics.m_280246_(1.0F, 1.0F, 1.0F, strength);
        // The source rectangle starts at row frame * 16 (96 for frame 6) and is 16 by 16, inside a
        // texture declared 16 wide and 16 * 32 = 512 tall.
        graphics.m_280411_(OVERLAY, 0, 0, f_92977_, f_92978_, 0.0F,
            frame * FRAME, FRAME, FRAME, FRAME, FRAME * FRAMES);
        // Set back to opaque white so later draws are not faded by this overlay's alpha.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);

        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
    }
}
