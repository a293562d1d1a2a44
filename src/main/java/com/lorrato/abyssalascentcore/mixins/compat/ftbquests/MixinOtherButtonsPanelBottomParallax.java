/*
 * Appends a ParallaxEditButton at the tail of OtherButtonsPanelBottom.addWidgets, after FTB has
 * added its own buttons. The checks run in order: a client quest file must exist and be editable,
 * the panel must belong to a QuestScreen, and QuestStackView must report a parallax chapter for
 * that screen.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;
import com.lorrato.abyssalascentcore.compat.ftbquests.parallax.ParallaxEditButton;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftbquests.client.ClientQuestFile;
import dev.ftb.mods.ftbquests.client.gui.quests.OtherButtonsPanelBottom;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Edit-mode-only parallax button in the bottom buttons panel. */
@Mixin(value = OtherButtonsPanelBottom.class, remap = false)
public abstract class MixinOtherButtonsPanelBottomParallax {
    @Inject(method = "addWidgets", at = @At("TAIL"), remap = false)
    private void aacore$parallaxButton(CallbackInfo ci) {
        // The null check comes first so that canEdit is never called on a missing client quest
        // file.
        if (ClientQuestFile.INSTANCE == null || !ClientQuestFile.INSTANCE.canEdit()) return;

        // The double cast through Object lets the mixin class use the target's Panel API.
        Panel panel = (Panel) (Object) this;
        if (!(panel.getGui() instanceof QuestScreen questScreen)) return;
        // If the screen has no parallax chapter, the button is left out.
        if (QuestStackView.parallaxChapter(questScreen) == null) return;

        panel.add(new ParallaxEditButton(panel));
    }
}
