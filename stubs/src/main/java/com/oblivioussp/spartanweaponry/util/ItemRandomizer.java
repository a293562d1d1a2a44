// Stand-in for Spartan Weaponry's ItemRandomizer: picks one of a list of items for a mob to hold.
package com.oblivioussp.spartanweaponry.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ItemRandomizer {
    private ItemRandomizer() {}

    public static ItemStack generate(Level world, List<Item> items) {
        return new ItemStack(items.get(ThreadLocalRandom.current().nextInt(items.size())));
    }
}
