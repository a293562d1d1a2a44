// Stand-in for Minecraft's WeightedEntry: something with a weight for weighted picks.
package net.minecraft.util.random;

public interface WeightedEntry {
    int m_142631_();

    class IntrusiveBase implements WeightedEntry {
        private final int weight;

        public IntrusiveBase(int weight) { this.weight = weight; }

        @Override public int m_142631_() { return weight; }
    }
}
