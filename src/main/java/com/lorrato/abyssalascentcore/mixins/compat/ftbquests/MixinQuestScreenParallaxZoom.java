/*
 * Wraps QuestScreen.addZoom at both ends. The HEAD inject predicts the level a zoom-out would
 * reach and cancels the zoom if QuestStackView blocks it. The RETURN inject re-applies the panel's
 * scroll limits at the new zoom.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Stops zooming out when the stack view says the next zoom level would go beyond the parallax.
 * The next level is computed the way the zoom step is clamped (4 to 28), and the button unit
 * passed on is scaled to that level.
 */
@Mixin(value = QuestScreen.class, remap = false)
public abstract class MixinQuestScreenParallaxZoom {
    @Inject(method = "addZoom", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$notBeyondTheParallax(double delta, CallbackInfo ci) {
        QuestScreen self = (QuestScreen) (Object) this;
        int zoom = self.getZoom();
        // Example: zoom 8 and delta -1 give 8 - 4 = 4, which is kept. Zoom 4 and delta -1 give 0,
        // which clamps back to 4, so next equals zoom and no check is made.
        int next = (int) Mth.m_14008_(zoom + delta * 4.0, 4.0, 28.0);
        if (next < zoom) {
            // The unit is scaled by next/zoom. With button size 20, spacing 4, zoom 16 and next
            // 12, it is 24 * 12 / 16 = 18.
            double buttonSize = (self.getQuestButtonSize() + self.getQuestButtonSpacing()) * next / zoom;
            if (QuestStackView.zoomOutBlocked(self, buttonSize)) ci.cancel();
        }
    }

    // After a zoom, re-apply the scroll limits to the current scroll.
    @Inject(method = "addZoom", at = @At("RETURN"), remap = false)
    private void aacore$keepWithinTheParallax(double delta, CallbackInfo ci) {
        QuestScreen self = (QuestScreen) (Object) this;
        // These calls go through the setters overridden in MixinQuestPanelStack, which apply the
        // stack view's limits.
        self.questPanel.setScrollX(self.questPanel.getScrollX());
        self.questPanel.setScrollY(self.questPanel.getScrollY());
    }
}
