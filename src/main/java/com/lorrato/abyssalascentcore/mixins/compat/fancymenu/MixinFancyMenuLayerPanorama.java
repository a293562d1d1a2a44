/*
 * Wraps the per-frame background pass of FancyMenu's screen customization layer. The layer's
 * background list is scanned once for a panorama that is currently visible; only then is
 * TitlePanorama asked for a renderer for the screen. If there is one, the list is walked a second
 * time. Each other background goes back to FancyMenu's own drawing, and the first visible
 * panorama's slot is filled by our renderer, so the draw order is kept. Whether the installed
 * FancyMenu has a showBackground switch is probed lazily and kept in a static field shared by
 * every layer instance.
 */
package com.lorrato.abyssalascentcore.mixins.compat.fancymenu;

import com.lorrato.abyssalascentcore.client.gui.panorama.TitlePanorama;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.systems.RenderSystem;

import de.keksuccino.fancymenu.customization.background.MenuBackground;
import de.keksuccino.fancymenu.customization.background.backgrounds.panorama.PanoramaMenuBackground;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.PanoramaRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Draws our title panorama in place of FancyMenu panorama backgrounds that are
 * currently shown, while every other background is drawn by FancyMenu as usual.
 *
 * The target is addressed by string with remap off; @Pseudo lets the mixin be
 * skipped when FancyMenu is not installed.
 */
@Pseudo
@Mixin(targets = "de.keksuccino.fancymenu.customization.layer.ScreenCustomizationLayer", remap = false)
public abstract class MixinFancyMenuLayerPanorama {

    /** Null = not yet probed; true once a background exposed its showBackground
     *  switch, false once the installed FancyMenu turned out not to have it. */
    @Unique
    private static Boolean aacore$hasSwitch;

    /** The layer iterates its background list in renderBackground; we wrap that
     *  forEach: backgrounds that are not showing a panorama are passed through one
     *  by one, and the first showing panorama is replaced by ours (later ones are
     *  skipped). When no panorama is showing, or no renderer is available for the
     *  screen, the original call runs unchanged. */
    @WrapOperation(
            method = "renderBackground",
            remap = false,
            at = @At(value = "INVOKE", target = "Ljava/util/List;forEach(Ljava/util/function/Consumer;)V", remap = false))
    private void aacore$dimensionPanorama(List<?> backgrounds, Consumer<?> draw, Operation<Void> original,
                                          @Local(argsOnly = true) GuiGraphics graphics,
                                          @Local(argsOnly = true) Screen screen,
                                          @Local(argsOnly = true) float partial) {
        // The list is copied so it can be walked twice, once to detect a visible panorama and once
        // to draw.
        @SuppressWarnings("unchecked")
        List<MenuBackground<?>> layers = new ArrayList<>((List<MenuBackground<?>>) backgrounds);
        boolean panoramaInUse = false;
        for (MenuBackground<?> background : layers)
            if (showingPanorama(background)) {
                panoramaInUse = true;
                break;
            }
        // TitlePanorama is only consulted when a panorama is visible, and it can still return null
        // for this screen, which falls through to the unchanged call.
        PanoramaRenderer panorama = panoramaInUse ? TitlePanorama.rendererFor(screen) : null;
        if (panorama == null) {
            original.call(backgrounds, draw); // off, or nothing panoramic showing
            return;
        }
        // Example: with [image, panorama A, panorama B] all visible, the image is drawn by
        // FancyMenu, A's slot draws our panorama, and B is skipped.
        boolean drawn = false;
        for (MenuBackground<?> background : layers) {
            if (!showingPanorama(background)) {
                // Passing a one-element list to the original forEach lets FancyMenu draw this
                // background with its own consumer, at its position relative to our panorama.
                original.call(List.of(background), draw);
                continue;
            }
            if (drawn) continue; // our panorama is drawn at most once per call
            drawn = true;
            drawDimensionPanorama(graphics, panorama, partial);
        }
    }

    /** True when this background is a panorama that should be shown: always on
     *  builds without the showBackground switch, otherwise while the switch is on.
     *  Non-panorama backgrounds answer false. */
    private static boolean showingPanorama(MenuBackground<?> background) {
        // Checked before the switch probe, so non-panorama backgrounds never touch the cached
        // flag.
        if (!(background instanceof PanoramaMenuBackground)) return false;
        if (Boolean.FALSE.equals(aacore$hasSwitch)) return true; // no switch: always shown
        try {
            // On a FancyMenu build without the field or method, the linkage error is raised here
            // and caught below. Any value other than TRUE, including null, counts as hidden.
            boolean shown = Boolean.TRUE.equals(background.showBackground.tryGetNonNull());
            // Records that the switch exists; the switch itself is still read on every call
            // because its value can change.
            aacore$hasSwitch = true;
            return shown;
        } catch (NoSuchFieldError | NoSuchMethodError older) {
            aacore$hasSwitch = false; // cache the missing switch, do not re-probe per frame
            return true;
        }
    }

    /**
     * Wraps the panorama draw in two flushes, so queued GUI geometry is drawn before it and
     * anything drawn later starts fresh. Depth testing is off during the draw, so the panorama is
     * not rejected by depth values that were already written.
     */
    private static void drawDimensionPanorama(GuiGraphics graphics, PanoramaRenderer panorama, float partial) {
        graphics.m_280262_(); // flush pending GUI draws before rendering the panorama
        RenderSystem.enableBlend();
        RenderSystem.disableDepthTest();
        panorama.m_110003_(partial, 1.0F); // full alpha
        RenderSystem.colorMask(true, true, true, true); // restore render state the panorama may leave changed
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        graphics.m_280262_();
    }
}
