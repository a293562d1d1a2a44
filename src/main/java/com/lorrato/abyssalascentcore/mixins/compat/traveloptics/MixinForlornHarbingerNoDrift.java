/*
 * Replaces every Player.m_21255_ call inside the target item's m_6883_ with a constant false, so
 * any branch in that method guarded by the call never runs, whatever state the player is in.
 */
package com.lorrato.abyssalascentcore.mixins.compat.traveloptics;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** Makes the Forlorn Harbinger armour tick see its wearer as never fall flying. */
@Pseudo
@Mixin(
        targets = "com.gametechbc.traveloptics.item.armor.ForlornHarbingerArmorItem",
        remap = false)
public abstract class MixinForlornHarbingerNoDrift {

    @Redirect(
            method = "m_6883_",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;m_21255_()Z"),
            remap = false
    )
    private boolean aacore$noHollowDrift(Player player) {
        // The player argument is ignored. Calls to m_21255_ anywhere outside m_6883_ are
        // unaffected.
        return false;
    }
}
