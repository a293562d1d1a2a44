// Stand-in for Minecraft's LootPool: rolls a number of times over its entries when its conditions pass.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final String name;
    final List<LootPoolEntryContainer> f_79023_;
    final List<LootItemCondition> f_79024_;
    NumberProvider f_79028_;

    LootPool(String name, List<LootPoolEntryContainer> entries, List<LootItemCondition> conditions, NumberProvider rolls) {
        this.name = name;
        this.f_79023_ = entries;
        this.f_79024_ = conditions;
        this.f_79028_ = rolls;
    }

    public String getName() { return name; }

    public static Builder m_79043_() { return new Builder(); }

    /** Each roll picks one entry evenly among those whose conditions pass. */
    public void m_79051_(Consumer<ItemStack> out, LootContext context) {
        for (LootItemCondition condition : f_79024_) if (!condition.test(context)) return;
        // Bonus rolls and luck are not added, unlike Minecraft.
        int rolls = f_79028_.m_142683_(context);
        for (int i = 0; i < rolls; i++) {
            if (f_79023_.isEmpty()) return;
            // The pick is even and made before the entry's own conditions are tested, so a failing
            // pick drops nothing; Minecraft weighs entries and picks among those that pass.
            LootPoolEntryContainer entry = f_79023_.get(context.m_230907_().m_188503_(f_79023_.size()));
            entry.expand(context, out);
        }
    }

    public static class Builder {
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private NumberProvider rolls = ConstantValue.m_165692_(1.0F);
        private String name;

        public Builder name(String name) { this.name = name; return this; }

        public Builder m_165133_(NumberProvider rolls) { this.rolls = rolls; return this; }

        public Builder m_79076_(LootPoolEntryContainer.Builder<?> entry) { entries.add(entry.m_7512_()); return this; }

        public Builder m_79080_(LootItemCondition.Builder condition) { conditions.add(condition.m_6409_()); return this; }

        public LootPool m_79082_() { return new LootPool(name, List.copyOf(entries), List.copyOf(conditions), rolls); }
    }
}
