/*
 * Post-processes ChapterImageButton.getPosition at return. The position FTB computed is passed,
 * together with the image's chapter, to QuestStackView.moved, and its result replaces the
 * original. Chapter images therefore shift by the same rule as quest buttons and quest links.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestStackView;

import dev.ftb.mods.ftbquests.client.gui.quests.ChapterImageButton;
import dev.ftb.mods.ftbquests.client.gui.quests.QuestPositionableButton;
import dev.ftb.mods.ftbquests.quest.ChapterImage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Chapter images are moved along with the quest buttons by the stack view.
 */
@Mixin(value = ChapterImageButton.class, remap = false)
public abstract class MixinChapterImageButtonStackPosition {
    @Shadow(remap = false) @Final private ChapterImage chapterImage;

    @Inject(method = "getPosition", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$onThePage(CallbackInfoReturnable<QuestPositionableButton.Position> cir) {
        // The chapter comes from the ChapterImage itself rather than from the screen, so each
        // image is placed by the chapter it belongs to even when several chapters share the page.
        cir.setReturnValue(QuestStackView.moved(chapterImage.getChapter(), cir.getReturnValue()));
    }
}
