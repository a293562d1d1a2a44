/*
 * Global loot modifier that deletes from a generated loot list every stack whose item's registry
 * key appears in a configured list. The codec reads that list from the modifier's JSON under
 * "items", alongside the base conditions, and doApply filters the list it is handed in place.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

/**
 * Global loot modifier that strips the listed items from generated loot.
 */
public class RemoveItemsModifier extends LootModifier {

    /**
     * Memoized so the codec is built once, on first use; codecStart supplies the conditions that
     * the constructor's first argument receives.
     */
    public static final Supplier<Codec<RemoveItemsModifier>> CODEC = Suppliers.memoize(() ->
            RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(ResourceLocation.f_135803_.listOf().fieldOf("items").forGetter(m -> m.items))
                    .apply(inst, RemoveItemsModifier::new)));

    private final List<ResourceLocation> items;

    public RemoveItemsModifier(LootItemCondition[] conditions, List<ResourceLocation> items) {
        super(conditions);
        this.items = items;
    }

    @Override
    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        // Matching is by the item's registry key, so every stack of a listed item goes whatever
        // its count or tag data. An empty list removes nothing, and each lookup scans the list.
        loot.removeIf(stack -> items.contains(ForgeRegistries.ITEMS.getKey(stack.m_41720_())));
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
