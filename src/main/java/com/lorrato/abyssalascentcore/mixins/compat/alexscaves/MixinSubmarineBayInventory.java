/*
 * Replaces the submarine's inventory-screen handler so that, for a ServerPlayer, it opens
 * SubmarineBay with the submarine as its entity. Any other Player, such as the client's own, gets
 * nothing from this call.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarineBay;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HasCustomInventoryScreen;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Opening the submarine's inventory screen opens the submarine bay for server players.
 */
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity",
        remap = false)
public abstract class MixinSubmarineBayInventory implements HasCustomInventoryScreen {

    @Override
    public void m_213583_(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            // The cast through Object is needed because the mixin class is not an Entity at
            // compile time.
            SubmarineBay.open(serverPlayer, (Entity) (Object) this);
        }
    }
}
