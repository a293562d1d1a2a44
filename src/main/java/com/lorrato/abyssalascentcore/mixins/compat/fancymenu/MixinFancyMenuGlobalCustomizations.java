/*
 * Runs after FancyMenu finishes building its global customization context menu and appends a
 * separator plus a two-state cycle entry to the returned menu. The cycle's starting value is read
 * from StackPanoramaConfig.enabled() each time the menu is built, and every change the user makes
 * is written straight back through StackPanoramaConfig.set, so the config is the only place the
 * state lives.
 */
package com.lorrato.abyssalascentcore.mixins.compat.fancymenu;

import com.lorrato.abyssalascentcore.client.config.StackPanoramaConfig;

import de.keksuccino.fancymenu.util.cycle.CommonCycles;
import de.keksuccino.fancymenu.util.rendering.ui.contextmenu.v2.ContextMenu;
import de.keksuccino.fancymenu.util.rendering.ui.icon.MaterialIcons;
import de.keksuccino.fancymenu.util.resource.ResourceSupplier;
import de.keksuccino.fancymenu.util.resource.resources.texture.ITexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds an enabled/disabled toggle for the stack-adaptive panorama to FancyMenu's
 * global customization context menu, backed by StackPanoramaConfig.
 */
@Pseudo
@Mixin(targets = "de.keksuccino.fancymenu.customization.overlay.CustomizationOverlayUI", remap = false)
public abstract class MixinFancyMenuGlobalCustomizations {

    /**
     * Injecting at RETURN means the menu already holds FancyMenu's own entries when these two are
     * added.
     */
    @Inject(method = "buildGlobalCustomizationMenu", at = @At("RETURN"), remap = false)
    private static void aacore$stackAdaptivePanorama(ResourceSupplier<ITexture> emptyImageSupplier,
                                                     CallbackInfoReturnable<ContextMenu> cir) {
        // The returned menu is changed in place and no new return value is set, so the caller
        // receives the same object with the extra entries.
        ContextMenu menu = cir.getReturnValue();
        menu.addSeparatorEntry("separator_before_stack_adaptive_panorama");
        // The cycle starts at the stored setting; its listener passes each new boolean to
        // StackPanoramaConfig.set, and the first string is the cycle's label key.
        menu.addValueCycleEntry("stack_adaptive_panorama",
                        CommonCycles.cycleEnabledDisabled("abyssalascentcore.fancymenu.stack_adaptive_panorama",
                                        StackPanoramaConfig.enabled())
                                .addCycleListener(cycle -> StackPanoramaConfig.set(cycle.getAsBoolean())))
                .setIcon(MaterialIcons.IMAGE);
    }
}
