/*
 * Brackets QuestButton.draw with two injects that share the per-button aacore$dimmed flag. The
 * HEAD inject asks QuestReveal whether the quest id is dimmed and, if so, sets half alpha before
 * FTB draws. The RETURN inject restores full alpha only when the head set half alpha.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws a quest button at half alpha while {@link QuestReveal} marks the quest as dimmed, and
 * restores full alpha afterwards.
 */
@Mixin(value = QuestButton.class, remap = false)
public abstract class MixinQuestButtonDimmed {
    @Shadow(remap = false) @Final Quest quest;

    /**
     * Carries the head's decision to the return, so both injects act on the same answer even if
     * QuestReveal's state changes during the draw.
     */
    @Unique
    private boolean aacore$dimmed;

    @Inject(method = "draw", at = @At("HEAD"), remap = false)
    private void aacore$dim(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        aacore$dimmed = QuestReveal.dimmed(quest.id);
        if (aacore$dimmed) {
            graphics.m_280246_(1f, 1f, 1f, 0.5f);
        }
    }

    @Inject(method = "draw", at = @At("RETURN"), remap = false)
    private void aacore$undim(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        if (aacore$dimmed) {
            graphics.m_280246_(1f, 1f, 1f, 1f);
        }

        // Cleared on every return so that a true value never carries over into the next draw call.
        aacore$dimmed = false;
    }
}
