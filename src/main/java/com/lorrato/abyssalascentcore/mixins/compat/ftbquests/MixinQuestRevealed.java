/*
 * Post-processes Quest.isVisible. QuestReveal.visible receives the quest id, FTB's own answer and
 * whether the quest file is server-side, and its result becomes the answer.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.QuestReveal;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link QuestReveal} override a quest's visibility, given FTB's own answer and whether the
 * quest file is the server's.
 */
@Mixin(value = Quest.class, remap = false)
public abstract class MixinQuestRevealed {
    @Inject(method = "isVisible", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$shownFromChat(TeamData team, CallbackInfoReturnable<Boolean> cir) {
        Quest quest = ((Quest) (Object) this);
        boolean shown = QuestReveal.visible(
                quest.id,
                cir.getReturnValueZ(),
                quest.getQuestFile().isServerSide()
        );

        // The return value is only replaced when QuestReveal disagrees with FTB; when it returns
        // FTB's answer, the callback is left as it was.
        if (shown != cir.getReturnValueZ()) {
            cir.setReturnValue(shown);
        }
    }
}
