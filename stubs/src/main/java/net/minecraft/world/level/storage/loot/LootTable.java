// Stand-in for Minecraft's LootTable: pools rolled into item stacks or a container.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of());

    private final List<LootPool> pools;

    public LootTable(List<LootPool> pools) { this.pools = new ArrayList<>(pools); }

    /** Forge's addition: appends a pool to the table. */
    public void addPool(LootPool pool) { pools.add(pool); }

    public List<LootPool> pools() { return pools; }

    public void m_79131_(LootContext context, java.util.function.Consumer<ItemStack> out) {
        for (LootPool pool : pools) pool.m_79051_(out, context);
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        return m_230922_(new LootContext(params, params.m_287182_().m_213780_()));
    }

    public ObjectArrayList<ItemStack> m_230922_(LootContext context) {
        ObjectArrayList<ItemStack> items = new ObjectArrayList<>();
        m_79131_(context, items::add);
        return items;
    }

    /** Rolls with a seeded random and puts the stacks into the container's empty slots in order. */
    public void m_287188_(Container container, LootParams params, long seed) {
        LootContext context = new LootContext(params, RandomSource.m_216335_(seed));
        ObjectArrayList<ItemStack> items = m_230922_(context);
        int slot = 0;
        for (ItemStack stack : items) {
            while (slot < container.m_6643_() && !container.m_8020_(slot).m_41619_()) slot++;
            if (slot >= container.m_6643_()) return;
            container.m_6836_(slot++, stack);
        }
    }
}
