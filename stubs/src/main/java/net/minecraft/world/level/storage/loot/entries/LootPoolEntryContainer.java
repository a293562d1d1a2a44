// Stand-in for Minecraft's LootPoolEntryContainer: one entry of a loot pool.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Unlike Minecraft, where expand hands weighted pool-entry choices to the pool, this stub's expand
 * adds item stacks directly.
 */
public abstract class LootPoolEntryContainer {
    protected final List<LootItemCondition> f_79636_;

    protected LootPoolEntryContainer(List<LootItemCondition> conditions) { this.f_79636_ = conditions; }

    protected final boolean m_79639_(LootContext context) {
        for (LootItemCondition condition : f_79636_) if (!condition.test(context)) return false;
        return true;
    }

    /** Adds this entry's items when its conditions pass; returns whether they did. */
    public abstract boolean expand(LootContext context, Consumer<ItemStack> out);

    public abstract static class Builder<T extends Builder<T>> {
        protected final List<LootItemCondition> conditions = new ArrayList<>();

        protected abstract T m_6897_();

        public T m_79080_(LootItemCondition.Builder condition) {
            conditions.add(condition.m_6409_());
            return m_6897_();
        }

        public abstract LootPoolEntryContainer m_7512_();
    }
}
