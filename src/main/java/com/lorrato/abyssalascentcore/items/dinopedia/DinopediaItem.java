/*
 * The Dinopedia book. Used on a creature it records, the entity interaction handled by
 * DinopediaEvents opens the creature's page. Used anywhere else it opens the book's index on the
 * client, unless a recorded creature stands just in front of the player (DinopediaAim): then the
 * use is a near miss of that creature and the book stays shut rather than covering it.
 */
package com.lorrato.abyssalascentcore.items.dinopedia;

import com.lorrato.abyssalascentcore.client.gui.dinopedia.AbyssalDinopediaScreen;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class DinopediaItem extends Item {

    public DinopediaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (DinopediaAim.creatureInFront(player)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        // The screen class is only reached on the client side.
        if (level.m_5776_()) {
            AbyssalDinopediaScreen.open(null, false);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
