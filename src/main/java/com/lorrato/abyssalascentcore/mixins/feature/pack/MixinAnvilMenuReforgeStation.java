/*
 * Runs at the end of AnvilMenu.createResult, after vanilla has filled the result slot and cost,
 * and asks ReforgeStation.pairing about input slots 0 and 1. A non-null pairing means the reforge
 * path owns those inputs, so slot 2 is set to the empty stack; any other inputs keep vanilla's
 * result.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;

import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When the anvil's two inputs form a reforge pairing, the vanilla result is
 * dropped after {@code createResult}: the result slot is emptied and the
 * cost set to zero, leaving the reforge button
 * ({@code MixinAnvilScreenReforge}) to handle those inputs.
 */
@Mixin(AnvilMenu.class)
public abstract class MixinAnvilMenuReforgeStation {
    /**
     * Shadowed DataSlot written by the hook below; being a DataSlot, its new value reaches the
     * client screen through the menu's data sync.
     */
    @Shadow
    @Final
    private DataSlot f_39002_;

    @Inject(method = "createResult", at = @At("RETURN"))
    private void aacore$reforgeInstead(CallbackInfo ci) {
        AnvilMenu menu = (AnvilMenu) (Object) this;
        if (ReforgeStation.pairing(menu.m_38853_(0).m_7993_(), menu.m_38853_(1).m_7993_()) != null) {
            menu.m_38853_(2).m_5852_(ItemStack.f_41583_);
            f_39002_.m_6422_(0);
        }
    }
}
