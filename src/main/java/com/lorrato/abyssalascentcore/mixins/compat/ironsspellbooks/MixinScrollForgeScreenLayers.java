/*
 * Wraps each per-spell minimum-rarity lookup in renderSpellList, returning Integer.MAX_VALUE for
 * spells that ScrollForgeLocks.locked reports. Other spells keep their original value.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import com.lorrato.abyssalascentcore.client.gui.scroll_forge.ScrollForgeLocks;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.gui.scroll_forge.ScrollForgeScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * In {@code renderSpellList} a locked spell reports a minimum rarity no forge reaches, so the
 * list draws it as unavailable.
 */
@Mixin(value = ScrollForgeScreen.class, remap = false)
public abstract class MixinScrollForgeScreenLayers {

    @WrapOperation(method = "renderSpellList", remap = false,
        at = @At(value = "INVOKE", remap = false,
            target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;getMinRarity()I"))
    private int aacore$lockedNeedsMore(AbstractSpell spell, Operation<Integer> original) {
        // Integer.MAX_VALUE is the largest int, so no int rarity can exceed it. The original
        // getMinRarity is not called for locked spells.
        return ScrollForgeLocks.locked(spell) ? Integer.MAX_VALUE : original.call(spell);
    }
}
