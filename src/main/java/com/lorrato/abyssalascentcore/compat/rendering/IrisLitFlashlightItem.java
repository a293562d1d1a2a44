/*
 * The flashlight as built when Oculus is loaded: the same item as UnderwaterFlashlightItem, which
 * also tells Iris's shaders that a lit flashlight in hand gives full light, so shader packs with
 * held-item lighting light the holder's surroundings. It is built through create so that this
 * class, which names an Iris type, is only loaded when Oculus is present.
 */
package com.lorrato.abyssalascentcore.compat.rendering;

import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import net.irisshaders.iris.api.v0.item.IrisItemLightProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A flashlight that lights shader packs while it is on.
 */
public final class IrisLitFlashlightItem extends UnderwaterFlashlightItem implements IrisItemLightProvider {

    /** Light level of a lit flashlight in hand. */
    private static final int LIGHT = 15;

    private IrisLitFlashlightItem(Properties properties) {
        super(properties);
    }

    public static Item create(Item.Properties properties) {
        return new IrisLitFlashlightItem(properties);
    }

    @Override
    public int getLightEmission(Player player, ItemStack stack) {
        // Off, or inside a submarine where the flashlight does not shine, it gives no light.
        return isOn(stack) && !inSubmarine(player) ? LIGHT : 0;
    }
}
