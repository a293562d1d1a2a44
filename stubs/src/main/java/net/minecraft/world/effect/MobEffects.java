// Stand-in for Minecraft's MobEffects: the vanilla effects the mod names (their ids come from the registries).
package net.minecraft.world.effect;

public class MobEffects {
    public static final MobEffect f_19592_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x1F1FA1);
    public static final MobEffect f_19608_ = new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0);
    public static final MobEffect f_19610_ = new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_216964_ = new MobEffect(MobEffectCategory.HARMFUL, 0x292721);
}
