/*
 * Replaces the texture draw inside ChunkScreen's drawBackground by wrapping its
 * GuiHelper.drawTexturedRect call. While MapChoice reports the FTB map off, ClaimMapView paints
 * the background for the screen's dimension at the same x and y. Otherwise the original draw runs
 * with every argument unchanged, so with the FTB map on the screen looks exactly as FTB draws it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbchunks;

import com.lorrato.abyssalascentcore.client.map.ClaimMapView;
import com.lorrato.abyssalascentcore.client.map.MapChoice;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ftb.mods.ftbchunks.client.gui.ChunkScreen;
import dev.ftb.mods.ftbchunks.client.map.MapDimension;
import dev.ftb.mods.ftblibrary.icon.Color4I;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * With the FTB Chunks map turned off, the claim screen's background is drawn by
 * {@link ClaimMapView} instead of FTB's map texture.
 */
@Mixin(value = ChunkScreen.class, remap = false)
public abstract class MixinChunkScreenXaeroTerrain {
    /**
     * The screen's own dimension is read at draw time, so ClaimMapView renders the world the claim
     * screen is currently showing.
     */
    @Shadow @Final private MapDimension dimension;

    @WrapOperation(
            method = "drawBackground",
            remap = false,
            at = @At(
                    value = "INVOKE",
                    remap = false,
                    target = "Ldev/ftb/mods/ftblibrary/ui/GuiHelper;drawTexturedRect(Lnet/minecraft/client/gui/GuiGraphics;IIIILdev/ftb/mods/ftblibrary/icon/Color4I;FFFF)V"))
    private void aacore$xaeroTerrain(GuiGraphics graphics, int x, int y, int width, int height, Color4I colour,
                                     float u0, float v0, float u1, float v1, Operation<Void> original) {
        if (MapChoice.ftbMapOff()) {
            // Width, height, colour and the UV corners are dropped on this path; ClaimMapView
            // receives only the top-left corner and the dimension.
            ClaimMapView.draw(graphics, x, y, dimension);
        } else {
            original.call(graphics, x, y, width, height, colour, u0, v0, u1, v1);
        }
    }
}
