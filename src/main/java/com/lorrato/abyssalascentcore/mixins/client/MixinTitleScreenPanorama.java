/*
 * Swaps the title screen's panorama renderer for the one TitlePanorama.rendererFor returns. The
 * final field f_96729_ is made @Mutable so it can be reassigned, first at the end of the
 * constructor and again at the end of init. A null answer from either call leaves the current
 * renderer alone, so the vanilla one stays until a pick exists.
 */
package com.lorrato.abyssalascentcore.mixins.client;

import com.lorrato.abyssalascentcore.client.gui.panorama.TitlePanorama;

import net.minecraft.client.gui.components.LogoRenderer;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.PanoramaRenderer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The title screen's panorama field is {@code final}, so it is made {@code @Mutable} to be
 * replaced with the panorama {@link TitlePanorama} picks.
 */
@Mixin(TitleScreen.class)
public abstract class MixinTitleScreenPanorama {

    @Mutable
    @Shadow @Final private PanoramaRenderer f_96729_;

    /**
     * The descriptor pins the (boolean, LogoRenderer) constructor; its parameters are there only
     * to match that signature and are not read.
     */
    @Inject(method = "<init>(ZLnet/minecraft/client/gui/components/LogoRenderer;)V", at = @At("TAIL"))
    private void aacore$dimensionPanorama(boolean fading, LogoRenderer logo, CallbackInfo ci) {
        PanoramaRenderer picked = TitlePanorama.rendererFor((TitleScreen) (Object) this);
        if (picked != null) {
            this.f_96729_ = picked;
        }
    }

    /**
     * The answer can still be "nothing" when the constructor runs, so {@code init} asks again.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private void aacore$dimensionPanoramaOnceLoaded(CallbackInfo ci) {
        // A later non-null answer here replaces whatever the constructor hook assigned, and a null
        // answer keeps it.
        PanoramaRenderer picked = TitlePanorama.rendererFor((TitleScreen) (Object) this);
        if (picked != null) {
            this.f_96729_ = picked;
        }
    }
}
