// Stand-in for Minecraft's ConstantValue: always the same number.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Declares no provider type, unlike the game's.
 */
public final class ConstantValue implements NumberProvider {
    final float f_165689_;

    ConstantValue(float value) { this.f_165689_ = value; }

    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }

    @Override public float m_142688_(LootContext context) { return f_165689_; }
}
