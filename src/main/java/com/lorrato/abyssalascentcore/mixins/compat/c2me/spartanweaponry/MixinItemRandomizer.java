/*
 * Takes over ItemRandomizer.generate at its head and always cancels it, returning a stack of one
 * uniformly chosen item. The level argument is never read.
 */
package com.lorrato.abyssalascentcore.mixins.compat.c2me.spartanweaponry;

import com.oblivioussp.spartanweaponry.util.ItemRandomizer;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// Picks a random item using a thread-local random instead of the level's.
@Mixin(value = ItemRandomizer.class, remap = false, priority = 99999)
public abstract class MixinItemRandomizer {
    @Inject(method = "generate", at = @At("HEAD"), cancellable = true)
    private static void c2meFix_generate(Level world, List<Item> items, CallbackInfoReturnable<ItemStack> cir) {
        // An empty list returns the empty stack, which keeps the index maths below from working on
        // size zero.
        if (items.isEmpty()) {
            cir.setReturnValue(ItemStack.f_41583_);
            return;
        }

        var rand = ThreadLocalRandom.current();
        float weaponRand = rand.nextFloat();
        float divider = 1.0f / (float) items.size();

        // Dividing by 1/size is multiplying by size, then flooring. With 4 items and a roll of
        // 0.6, the index is floor(2.4) = 2.
        int idx = Mth.m_14143_(weaponRand / divider);
        // Caps the index at the last slot in case float rounding lifts the product to size.
        idx = Math.min(idx, items.size() - 1);

        cir.setReturnValue(new ItemStack(items.get(idx)));
    }
}
