// Stand-in for Minecraft's Enchantment: an enchantment kind with its level range and damage bonus.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.MobType;

public class Enchantment {
    private final int maxLevel;

    public Enchantment(int maxLevel) { this.maxLevel = maxLevel; }

    public int m_6586_() { return maxLevel; }
    public float m_7335_(int level, MobType type) { return 0.0F; }
}
