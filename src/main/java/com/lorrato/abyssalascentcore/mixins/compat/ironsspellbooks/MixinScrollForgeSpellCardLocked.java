/*
 * Chooses the hover text's translation key per spell card. The ink rarity key constant in
 * getHoverText is swapped for the forge tier key whenever ScrollForgeLocks reports the card's
 * shadowed spell as locked, and the check runs on every hover text build.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import com.lorrato.abyssalascentcore.client.gui.scroll_forge.ScrollForgeLocks;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Swaps the ink rarity message in a spell card's hover text for the forge tier message when the
 * spell is locked; for other spells the message stays unchanged.
 */
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.gui.scroll_forge.ScrollForgeScreen$SpellCardInfo", remap = false)
public abstract class MixinScrollForgeSpellCardLocked {

    /**
     * The card's own spell, read each time the key is chosen.
     */
    @Shadow(remap = false) AbstractSpell spell;

    /**
     * Only occurrences of this exact string constant in getHoverText are replaced; other text in
     * the hover stays as built.
     */
    @ModifyConstant(method = "getHoverText", remap = false,
        constant = @Constant(stringValue = "ui.irons_spellbooks.ink_rarity_error"))
    private String aacore$forgeMessage(String inkMessage) {
        return ScrollForgeLocks.locked(spell) ? "ui.abyssal_ascent.scroll_forge_tier_error"
                : inkMessage;
    }
}
