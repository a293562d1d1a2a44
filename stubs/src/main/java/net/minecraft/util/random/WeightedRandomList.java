// Stand-in for Minecraft's WeightedRandomList: picks an entry with chance proportional to its weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {
    private final List<E> items;
    private final int totalWeight;

    protected WeightedRandomList(List<? extends E> items) {
        this.items = List.copyOf(items);
        int total = 0;
        // Sums in an int with no limit check; Minecraft's version throws when the total weight
        // exceeds Integer.MAX_VALUE.
        for (E item : this.items) total += item.m_142631_();
        this.totalWeight = total;
    }

    public static <E extends WeightedEntry> WeightedRandomList<E> m_146332_() { return new WeightedRandomList<>(List.of()); }

    public static <E extends WeightedEntry> WeightedRandomList<E> m_146328_(List<E> items) { return new WeightedRandomList<>(items); }

    public boolean m_146337_() { return items.isEmpty(); }

    public Optional<E> m_216829_(RandomSource random) {
        if (totalWeight <= 0) return Optional.empty();
        int roll = random.m_188503_(totalWeight);
        for (E item : items) {
            roll -= item.m_142631_();
            if (roll < 0) return Optional.of(item);
        }
        return Optional.empty();
    }

    public List<E> m_146338_() { return items; }
}
