/*
 * Mixin-generated setter that lets code write the protected contentHeight of any Panel by casting
 * the panel to this interface.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbquests;

import dev.ftb.mods.ftblibrary.ui.Panel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Write access to {@code Panel.contentHeight}. */
@Mixin(value = Panel.class, remap = false)
public interface PanelContentAccessor {
    @Accessor(value = "contentHeight", remap = false)
    void aacore$setContentHeight(int contentHeight);
}
