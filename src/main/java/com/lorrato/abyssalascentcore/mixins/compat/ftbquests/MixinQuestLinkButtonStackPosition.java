/*
 * Post-processes QuestLinkButton.getPosition at return, so linked quests are placed by
 * QuestStackView.moved just as quest buttons and chapter images are.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestLinkButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.quest.QuestLink;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Quest links are moved with the stack view like the quest buttons. */
@Mixin(value = QuestLinkButton.class, remap = false)
public abstract class MixinQuestLinkButtonStackPosition {
    @Shadow(remap = false) @Final private QuestLink link;

    @Inject(method = "getPosition", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$onThePage(CallbackInfoReturnable<QuestPositionableButton.Position> cir) {
        // The chapter comes from the QuestLink object itself rather than from the quest it points
        // to, so the link moves with that chapter.
        cir.setReturnValue(QuestStackView.moved(link.getChapter(), cir.getReturnValue()));
    }
}
