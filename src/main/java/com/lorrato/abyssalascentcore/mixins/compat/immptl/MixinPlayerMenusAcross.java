/*
 * Wraps the stillValid check that closes a player's open menu in the player tick, both the
 * server player's own tick and the player tick it runs as well. Vanilla's answer goes to
 * MenusAcross.stillValid, which keeps it, or turns a false into a true for a menu opened on a
 * block across a portal that is still loaded, unchanged and within reach.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.depth.across.MenusAcross;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({Player.class, ServerPlayer.class})
public abstract class MixinPlayerMenusAcross {

    @WrapOperation(method = "tick", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/world/inventory/AbstractContainerMenu;stillValid(Lnet/minecraft/world/entity/player/Player;)Z"))
    private boolean aacore$menusAcross(final AbstractContainerMenu menu, final Player player,
                                       final Operation<Boolean> original) {
        return MenusAcross.stillValid(menu, player, original.call(menu, player));
    }

}
