/*
 * Ties the scroll forge menu to the block that its tile actually stands on. The result slot
 * accepts a spell only when both the spell's own allowCrafting and ScrollForgeSpells agree for
 * that block. stillValid treats any ScrollForgeBlock under the tile as the registered forge, so
 * menus opened from other forge blocks stay open. Both injectors read that block through the
 * shadowed tile.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.block.scroll_forge.ScrollForgeBlock;
import io.redspace.ironsspellbooks.block.scroll_forge.ScrollForgeTile;
import io.redspace.ironsspellbooks.gui.scroll_forge.ScrollForgeMenu;

import net.minecraft.world.level.block.Block;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Scroll forge menu per layer: a spell only fills the result slot if it may be crafted at all
 * and {@link ScrollForgeSpells} allows it on the forge block this menu belongs to.
 */
@Mixin(value = ScrollForgeMenu.class, remap = false)
public abstract class MixinScrollForgeMenuLayers {

    /**
     * Shadowed menu tile, read by both injectors to reach the block state's m_60734_ block.
     */
    @Shadow @Final public ScrollForgeTile blockEntity;

    @WrapOperation(method = "setupResultSlot", remap = false,
        at = @At(value = "INVOKE", remap = false,
            target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;allowCrafting()Z"))
    private boolean aacore$onlyThisLayer(AbstractSpell spell, Operation<Boolean> original) {
        // The && short-circuits, so ScrollForgeSpells is asked only about spells whose
        // allowCrafting already returned true.
        return original.call(spell) && ScrollForgeSpells.allows(blockEntity.m_58900_().m_60734_(), spell);
    }

    // stillValid compares against the registered scroll forge block; any ScrollForgeBlock this
    // menu's tile sits on counts as that block instead.
    @ModifyExpressionValue(method = "stillValid", remap = true,
        at = @At(value = "INVOKE", remap = false,
            target = "Lnet/minecraftforge/registries/RegistryObject;get()Ljava/lang/Object;"))
    private Object aacore$anyScrollForge(Object base) {
        Block forge = blockEntity.m_58900_().m_60734_();
        // When the tile's block is not a ScrollForgeBlock, the registry value passes through and
        // the original comparison applies.
        return forge instanceof ScrollForgeBlock ? forge : base;
    }

}
