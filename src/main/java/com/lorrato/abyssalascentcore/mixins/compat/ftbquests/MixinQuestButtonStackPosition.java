/*
 * Post-processes QuestButton.getPosition at return, replacing FTB's computed position with the
 * result of QuestStackView.moved for the quest's chapter. Every quest button in the stacked view
 * is therefore drawn where its chapter sits on the page.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Quest buttons are placed where the stack view puts their chapter on the page.
 */
@Mixin(value = QuestButton.class, remap = false)
public abstract class MixinQuestButtonStackPosition {
    @Shadow(remap = false) @Final Quest quest;

    @Inject(method = "getPosition", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$onThePage(CallbackInfoReturnable<QuestPositionableButton.Position> cir) {
        // The quest's own chapter is used rather than the screen's selected one, so buttons from
        // different chapters on one page each get their own chapter's placement.
        cir.setReturnValue(QuestStackView.moved(quest.getChapter(), cir.getReturnValue()));
    }
}
