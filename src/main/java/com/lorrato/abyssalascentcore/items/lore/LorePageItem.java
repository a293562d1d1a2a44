/*
 * A readable page or tablet. Using it opens the lore page screen for the item, which reads the
 * page's text from the lang key lore.<namespace>.<path>; the server only answers the use.
 */
package com.lorrato.abyssalascentcore.items.lore;

import com.lorrato.abyssalascentcore.client.gui.lore.LorePageScreen;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class LorePageItem extends Item {

    public LorePageItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(this);
        // The screen class is only reached on the client side.
        if (level.m_5776_() && id != null) {
            LorePageScreen.open(id);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }
}
