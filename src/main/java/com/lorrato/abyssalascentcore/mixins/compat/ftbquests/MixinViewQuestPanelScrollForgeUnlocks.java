/*
 * At the end of FTB Quests' ViewQuestPanel.addWidgets, once the quest view has laid out its title,
 * content and text, hands those panels and the viewed quest to ScrollForgeUnlocks.attach, which
 * adds the foldable list of unlocked scrolls above the quest text.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import com.lorrato.abyssalascentcore.compat.ftbquests.gui.ScrollForgeUnlocks;

import dev.ftb.mods.ftblibrary.ui.BlankPanel;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextField;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "dev.ftb.mods.ftbquests.client.gui.quests.ViewQuestPanel", remap = false)
public abstract class MixinViewQuestPanelScrollForgeUnlocks {
    @Shadow(remap = false) private Quest quest;
    @Shadow(remap = false) private BlankPanel panelContent;
    @Shadow(remap = false) private BlankPanel panelText;
    @Shadow(remap = false) private TextField titleField;

    @Inject(method = "addWidgets", at = @At("TAIL"), remap = false)
    private void aacore$scrollForgeUnlocks(CallbackInfo ci) {
        ScrollForgeUnlocks.attach((Panel) (Object) this, panelContent, panelText, titleField, quest);
    }
}
