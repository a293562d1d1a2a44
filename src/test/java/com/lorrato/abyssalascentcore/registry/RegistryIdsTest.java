/*
 * Boots the mods on the stand-in host and checks that the registry events left every id of the
 * core registries resolvable: the effect, the sounds, the block entities, a sample of the
 * worldgen types, and the start's own setup (the common config registered and read).
 */
package com.lorrato.abyssalascentcore.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.config.CommonConfig;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class RegistryIdsTest {

    @BeforeAll
    static void boot() {
        Worldgen.boot();
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("abyssal_ascent", path);
    }

    @Test
    void everyIdResolvesAfterTheRegistryEvents() {
        assertEquals(MobEffectCategory.HARMFUL,
                ForgeRegistries.MOB_EFFECTS.getValue(id("cerebral_hypoxia")).m_19483_());
        assertEquals("effect.abyssal_ascent.cerebral_hypoxia", AbyssalEffects.CEREBRAL_HYPOXIA.get().m_19481_());
        for (String sound : new String[] { "mine_whisper", "vesper_whistle" }) {
            assertTrue(ForgeRegistries.SOUND_EVENTS.containsKey(id(sound)), sound);
        }
        for (String type : new String[] { "respirator", "heart_of_the_sea" }) {
            assertTrue(ForgeRegistries.BLOCK_ENTITY_TYPES.containsKey(id(type)), type);
        }
        assertTrue(BuiltInRegistries.registry(Registries.f_256826_).m_7804_(id("depth_bands")));
        assertTrue(BuiltInRegistries.registry(Registries.f_256815_).m_7804_(id("optional_block")));
        assertTrue(CommonConfig.SPEC.isLoaded(), "the start registers the common config");
    }
}
