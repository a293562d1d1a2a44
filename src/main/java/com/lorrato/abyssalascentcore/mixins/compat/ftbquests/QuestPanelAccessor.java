/*
 * Exposes the QuestPanel's questMinX and questMinY fields, read-only, to code that casts a panel
 * to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import dev.ftb.mods.ftbquests.client.gui.quests.QuestPanel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Reads the quest panel's minimum quest coordinates. */
@Mixin(value = QuestPanel.class, remap = false)
public interface QuestPanelAccessor {
    /**
     * These are raw field reads; they reflect whatever the panel last stored.
     */
    @Accessor(value = "questMinX", remap = false)
    double aacore$questMinX();

    @Accessor(value = "questMinY", remap = false)
    double aacore$questMinY();
}
