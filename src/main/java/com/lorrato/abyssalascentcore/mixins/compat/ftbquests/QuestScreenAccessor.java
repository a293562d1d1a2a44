/*
 * Lets code outside QuestScreen read and replace its selected chapter and read its scroll height.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestScreen;
import dev.ftb.mods.ftbquests.quest.Chapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Access to the quest screen's selected chapter and scroll height. */
@Mixin(value = QuestScreen.class, remap = false)
public interface QuestScreenAccessor {
    @Accessor(value = "selectedChapter", remap = false)
    Chapter aacore$selectedChapter();

    /**
     * Writes the field directly, bypassing selectChapter, so none of selectChapter's work or hooks
     * run.
     */
    @Accessor(value = "selectedChapter", remap = false)
    void aacore$setSelectedChapter(Chapter chapter);

    @Accessor(value = "scrollHeight", remap = false)
    double aacore$scrollHeight();
}
