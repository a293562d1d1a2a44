/*
 * Lets a crafting menu stay valid across levels. At the head of stillValid, AcrossReach.menu gives
 * a three-way answer from the menu's access, the player and a block. Null lets the method run
 * normally. True or false is returned directly, but false is first retried with a check that a
 * CraftingTableBlock sits at the access position within reach.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.depth.across.AcrossReach;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CraftingMenu.class, priority = 2000)
public abstract class MixinCraftingMenuStillValidAcross {

    /**
     * Shadowed so the injection can query the same access the menu was opened with.
     */
    @Shadow @Final private ContainerLevelAccess f_39350_;

    @Inject(method = "stillValid", at = @At("HEAD"), cancellable = true)
    private void aacore$acrossPortals(final Player player, final CallbackInfoReturnable<Boolean> cir) {
        Boolean across = AcrossReach.menu(
                f_39350_,
                player,
                Blocks.f_50091_
        );

        // Null means AcrossReach has no opinion, so the original stillValid body runs untouched.
        if (across == null) {
            return;
        }

        if (!across) {
            // The retry needs a CraftingTableBlock at the position and an exact TRUE from within
            // at squared reach 64. Boolean.TRUE.equals makes a null answer count as false.
            across = f_39350_.m_39299_((level, pos) ->
                            level.m_8055_(pos).m_60734_() instanceof CraftingTableBlock &&
                                    Boolean.TRUE.equals(AcrossReach.within(
                                            player, level, Vec3.m_82512_(pos), 64.0)),
                    false);
        }

        // Once across is non-null, the original body is skipped and this value is the result.
        cir.setReturnValue(across);
    }

}
