/*
 * A global loot modifier that appends one stack of a configured item to generated loot, with a
 * count between min and max. CODEC reads the item id and the optional bounds (each 1 to 64,
 * default 1) and builds instances through the constructor, and codec() hands that same codec back
 * for serialization.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;

public class AddItemModifier extends LootModifier {

    /**
     * Memoized, so the codec is built once, on the first get(), rather than when the class loads.
     */
    public static final Supplier<Codec<AddItemModifier>> CODEC = Suppliers.memoize(() ->
        RecordCodecBuilder.create(inst -> codecStart(inst)
            .and(ResourceLocation.f_135803_.fieldOf("item").forGetter(modifier -> modifier.item))
            .and(Codec.intRange(1, 64).optionalFieldOf("min", 1).forGetter(modifier -> modifier.min))
            .and(Codec.intRange(1, 64).optionalFieldOf("max", 1).forGetter(modifier -> modifier.max))
            .apply(inst, AddItemModifier::new)));

    private final ResourceLocation item;
    private final int min;
    private final int max;

    public AddItemModifier(LootItemCondition[] conditions, ResourceLocation item, int min, int max) {
        super(conditions);
        this.item = item;
        // Bounds given in either order are normalised, so min 5 and max 2 are stored as min 2, max
        // 5, and the bound passed below stays positive.
        this.min = Math.min(min, max);
        this.max = Math.max(min, max);
    }

	// first parametre is loot: ObjectArrayList, 2nd is context: LootContext

    protected @NotNull ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> loot, LootContext context) {
        Item added = ForgeRegistries.ITEMS.getValue(item);
        // Loot passes through unchanged when the id is not registered, even if getValue returned
        // some item.
        if (added == null || !ForgeRegistries.ITEMS.containsKey(item)) {
            return loot;
        }

        // With min 2 and max 5, the bound passed to m_188503_ is 4, and min is added to its
        // result.
        int count = min + context.m_230907_().m_188503_(max - min + 1);
        loot.add(new ItemStack(added, count));
        return loot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
