// Stand-in for Simply Swords' sound registry: the mod's sounds the code looks up by id.
package net.sweenus.simplyswords.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Declares only this one sound, unlike the mod's own registry, which has many.
 */
public final class SoundRegistry {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "simplyswords");

    public static final RegistryObject<SoundEvent> DARK_SWORD_ATTACK_WITH_BLOOD_02 = SOUNDS.register("dark_sword_attack_with_blood_02",
            () -> SoundEvent.m_262824_(new ResourceLocation("simplyswords", "dark_sword_attack_with_blood_02")));

    private SoundRegistry() {}
}
