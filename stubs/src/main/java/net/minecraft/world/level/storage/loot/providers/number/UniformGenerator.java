// Stand-in for Minecraft's UniformGenerator: a number drawn evenly between two bounds.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

public class UniformGenerator implements NumberProvider {
    final float min;
    final float max;

    UniformGenerator(float min, float max) {
        this.min = min;
        this.max = max;
    }

    public static UniformGenerator m_165780_(float min, float max) { return new UniformGenerator(min, max); }

    @Override public float m_142688_(LootContext context) { return min + context.m_230907_().m_188501_() * (max - min); }

    /** Whole numbers from min to max inclusive, equally likely. */
    @Override public int m_142683_(LootContext context) {
        int lo = Math.round(min), hi = Math.round(max);
        return hi <= lo ? lo : lo + context.m_230907_().m_188503_(hi - lo + 1);
    }
}
