/*
 * Decides on the client whether the scroll forge screen now open refuses a spell. It reads the
 * block behind the forge's menu and asks ScrollForgeSpells whether that block allows the spell.
 */
package com.lorrato.abyssalascentcore.client.gui.scroll_forge;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.gui.scroll_forge.ScrollForgeMenu;
import io.redspace.ironsspellbooks.gui.scroll_forge.ScrollForgeScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;

public final class ScrollForgeLocks {

    /** Translation key of the message shown for a spell the forge refuses. */
    public static final String MESSAGE = "ui.abyssal_ascent.scroll_forge_tier_error";

    private ScrollForgeLocks() {}

    /** Whether the block of the open scroll forge refuses the spell. */
    public static boolean locked(AbstractSpell spell) {
        // With any other screen open, or none, there is no forge to refuse the spell, so nothing
        // counts as locked.
        if (!(Minecraft.m_91087_().f_91080_ instanceof ScrollForgeScreen forge)) {
            return false;
        }
        // A ScrollForgeScreen's menu is cast to ScrollForgeMenu, and the block is read from the
        // state of its block entity.
        Block book = ((ScrollForgeMenu) forge.m_6262_()).blockEntity.m_58900_().m_60734_();
        return !ScrollForgeSpells.allows(book, spell);
    }
}
