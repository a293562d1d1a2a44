// Stand-in for Alex's Caves' ACSoundRegistry: the mod's sounds used here.
package com.github.alexmodguy.alexscaves.server.misc;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ACSoundRegistry {
    public static final DeferredRegister<SoundEvent> DEF_REG = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "alexscaves");

    public static final RegistryObject<SoundEvent> QUARRY_CRUSH = sound("quarry_crush");
    public static final RegistryObject<SoundEvent> BOUNDROID_SLAM = sound("boundroid_slam");
    public static final RegistryObject<SoundEvent> SUBMARINE_DESTROY = sound("submarine_destroy");
    public static final RegistryObject<SoundEvent> SUBMARINE_SONAR = sound("submarine_sonar");
    public static final RegistryObject<SoundEvent> BRAINIAC_ATTACK = sound("brainiac_attack");

    private ACSoundRegistry() {}

    private static RegistryObject<SoundEvent> sound(String name) {
        return DEF_REG.register(name, () -> SoundEvent.m_262824_(new ResourceLocation("alexscaves", name)));
    }
}
