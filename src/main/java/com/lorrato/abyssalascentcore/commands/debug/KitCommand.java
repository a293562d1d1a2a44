/*
 * Hands kit items to a player for the debug commands. A stack goes into the player's inventory;
 * whatever does not fit is dropped at the player's feet, so nothing given is lost.
 */
package com.lorrato.abyssalascentcore.commands.debug;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Gives debug kit items, dropping what the inventory cannot hold. */
final class KitCommand {

    private KitCommand() {
    }

    static void give(ServerPlayer player, ItemStack stack) {
        // m_36356_ shrinks the stack by what it placed and is false while some of it is left.
        if (!player.m_36356_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
