/*
 * Registers one harmful mob effect, cerebral hypoxia, under the abyssal_ascent namespace; the
 * effect exists only after register(modBus) has attached the register to the mod bus.
 */
package com.lorrato.abyssalascentcore.registry;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Mob effects (status conditions). */
public final class AbyssalEffects {

    private static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "abyssal_ascent");

    /**
     * The empty anonymous subclass lets this code call the protected MobEffect constructor. The
     * entry has no behaviour of its own beyond its category and colour.
     */
    public static final RegistryObject<MobEffect> CEREBRAL_HYPOXIA = EFFECTS.register(
            "cerebral_hypoxia",
            () -> new MobEffect(MobEffectCategory.HARMFUL, 0x4B2E5E) {
            });

    private AbyssalEffects() {
    }

    public static void register(IEventBus modBus) {
        EFFECTS.register(modBus);
    }
}
