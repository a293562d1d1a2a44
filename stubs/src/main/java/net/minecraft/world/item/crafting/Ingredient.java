// Stand-in for Minecraft's Ingredient: the item stacks a recipe slot accepts, listed or from an item tag.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(() -> new ItemStack[0]);

    private final Supplier<ItemStack[]> source;
    private ItemStack[] itemStacks;

    protected Ingredient(Supplier<ItemStack[]> source) { this.source = source; }

    public static Ingredient m_43929_(ItemLike... items) {
        ItemStack[] stacks = Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new);
        return new Ingredient(() -> stacks);
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(() -> ForgeRegistries.ITEMS.getValues().stream()
                .map(ItemStack::new).filter(s -> s.m_204117_(tag)).toArray(ItemStack[]::new));
    }

    public ItemStack[] m_43908_() {
        if (itemStacks == null) itemStacks = source.get();
        return itemStacks;
    }

    /**
     * Empty means no stacks resolved, so a tag with no items accepts only empty stacks; the game
     * counts listed values, so that matches nothing.
     */
    public boolean m_43947_() { return m_43908_().length == 0; }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (m_43947_()) return stack.m_41619_();
        for (ItemStack s : m_43908_()) if (s.m_150930_(stack.m_41720_())) return true;
        return false;
    }
}
