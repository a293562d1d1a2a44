/*
 * Accessor interface: casting a QuestButton to it exposes the button's private quest field through
 * aacore$quest().
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestButton;
import dev.ftb.mods.ftbquests.quest.Quest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the quest a quest button holds. */
@Mixin(value = QuestButton.class, remap = false)
public interface QuestButtonAccessor {
    /**
     * Returns the field's current value with no copy or check, so it may be null if the button
     * holds none.
     */
    @Accessor(value = "quest", remap = false)
    Quest aacore$quest();
}
