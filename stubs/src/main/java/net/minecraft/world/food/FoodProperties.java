// Stand-in for Minecraft's FoodProperties: a food's nutrition, saturation, always-edible flag and effects.
package net.minecraft.world.food;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final List<Pair<Supplier<MobEffectInstance>, Float>> effects;

    /**
     * Takes no meat or fast-food flag, unlike Minecraft's FoodProperties, so no food built here
     * can be marked as meat or quick to eat.
     */
    public FoodProperties(int nutrition, float saturationModifier, boolean canAlwaysEat, List<Pair<Supplier<MobEffectInstance>, Float>> effects) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.canAlwaysEat = canAlwaysEat;
        this.effects = effects;
    }

    public int m_38744_() { return nutrition; }
    public float m_38745_() { return saturationModifier; }
    public boolean m_38747_() { return canAlwaysEat; }
    public List<Pair<MobEffectInstance, Float>> m_38749_() {
        return effects.stream().map(p -> Pair.of(p.getFirst() == null ? null : p.getFirst().get(), p.getSecond())).toList();
    }
}
