// Stand-in for Minecraft's PalettedContainer: a fixed-size cube of values kept in a plain array.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.IdMapper;
import net.minecraft.network.FriendlyByteBuf;

public class PalettedContainer<T> {
    private final IdMapper<T> registry;
    private final Strategy strategy;
    private final Object[] values;

    public PalettedContainer(IdMapper<T> registry, T value, Strategy strategy) {
        this.registry = registry;
        this.strategy = strategy;
        this.values = new Object[strategy.size()];
        Arrays.fill(values, value);
    }

    private PalettedContainer(PalettedContainer<T> other) {
        this.registry = other.registry;
        this.strategy = other.strategy;
        this.values = other.values.clone();
    }

    private int index(int x, int y, int z) { return strategy.index(x, y, z); }

    @SuppressWarnings("unchecked")
    public T m_63087_(int x, int y, int z) { return (T) values[index(x, y, z)]; }

    /** Sets a value and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public T m_63091_(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) values[i];
        values[i] = value;
        return old;
    }

    public void m_156470_(int x, int y, int z, T value) { values[index(x, y, z)] = value; }

    @SuppressWarnings("unchecked")
    public boolean m_63109_(Predicate<T> test) {
        for (Object v : values) if (test.test((T) v)) return true;
        return false;
    }

    public PalettedContainer<T> m_199931_() { return new PalettedContainer<>(this); }

    /** Distinct values in first-seen order. */
    @SuppressWarnings("unchecked")
    private List<T> palette() {
        List<T> palette = new ArrayList<>();
        for (Object v : values) if (!palette.contains(v)) palette.add((T) v);
        return palette;
    }

    /** Writes the palette ids, then one palette index per cell. */
    public void m_63135_(FriendlyByteBuf buffer) {
        // This is not Minecraft's network layout, which sends a bits-per-entry byte, a varint
        // palette and packed longs; here every count and entry is a 4-byte int, and with a null
        // registry each id is written as 0.
        List<T> palette = palette();
        buffer.writeInt(palette.size());
        for (T v : palette) buffer.writeInt(registry == null ? 0 : registry.m_7447_(v));
        for (Object v : values) buffer.writeInt(palette.indexOf(v));
    }

    public int m_63137_() { return 4 + 4 * palette().size() + 4 * values.length; }

    public int size() { return values.length; }

    public static class Strategy {
        public static final Strategy f_188137_ = new Strategy(4);
        public static final Strategy f_188138_ = new Strategy(2);

        private final int sizeBits;

        protected Strategy(int sizeBits) { this.sizeBits = sizeBits; }

        public int size() { return 1 << (sizeBits * 3); }

        public int index(int x, int y, int z) {
            int mask = (1 << sizeBits) - 1;
            return ((y & mask) << sizeBits | (z & mask)) << sizeBits | (x & mask);
        }
    }
}
