/*
 * Overrides the result of BaseQuestFile.getFirstVisibleChapter after FTB has computed it. The
 * default group's chapters that are visible to the team are scanned, and the first one whose
 * filename is exactly undergarden is returned instead. If none matches, FTB's answer stands.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import dev.ftb.mods.ftbquests.quest.BaseQuestFile;
import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.TeamData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Open the quest book on the "undergarden" chapter of the default group when it is visible. */
@Mixin(value = BaseQuestFile.class, remap = false)
public abstract class MixinQuestFileDefaultChapter {
    @Inject(method = "getFirstVisibleChapter", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$openOnUndergarden(TeamData team, CallbackInfoReturnable<Chapter> cir) {
        BaseQuestFile file = (BaseQuestFile) (Object) this;
        for (Chapter chapter : file.getDefaultChapterGroup().getVisibleChapters(team)) {
            // The comparison is case-sensitive and uses the filename, not the title. Putting the
            // literal first means a null filename simply fails to match.
            if ("undergarden".equals(chapter.getFilename())) {
                cir.setReturnValue(chapter);
                return;
            }
        }
    }
}
