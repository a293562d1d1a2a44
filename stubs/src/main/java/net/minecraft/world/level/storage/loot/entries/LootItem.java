// Stand-in for Minecraft's LootItem: a loot entry giving one stack of an item.
package net.minecraft.world.level.storage.loot.entries;

import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public class LootItem extends LootPoolEntryContainer {
    final Item f_79564_;

    LootItem(Item item, List<LootItemCondition> conditions) {
        super(conditions);
        this.f_79564_ = item;
    }

    @Override
    public boolean expand(LootContext context, Consumer<ItemStack> out) {
        if (!m_79639_(context)) return false;
        // Gives one item straight away, with no weight or functions; Minecraft's expand offers
        // weighted choices, not items.
        out.accept(new ItemStack(f_79564_));
        return true;
    }

    public static Builder m_79579_(ItemLike item) { return new Builder(item.m_5456_()); }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) { this.item = item; }

        @Override protected Builder m_6897_() { return this; }

        @Override public LootPoolEntryContainer m_7512_() { return new LootItem(item, List.copyOf(conditions)); }
    }
}
