/*
 * Starts the dedicated server and checks that both mods are loaded, that the core mod has only its
 * common config spec there, that the hypoxia effect and the aa command tree are registered, and
 * that an unknown subcommand returns 0 while sending the player an error.
 */
package com.lorrato.abyssalascentcore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.config.CommonConfig;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class AbyssalAscentCoreTest {

    @Test
    void serverStartBootsBothModsWithTheirConfigRegistriesAndCommands() {
        Main main = Main.start();

        assertTrue(ModList.get().isLoaded("abyssalascentcore"));
        assertTrue(ModList.get().isLoaded("abyssal_ascent"));
        ModContainer core = ModList.get().getModContainerById("abyssalascentcore").orElseThrow();
        // The list must hold exactly CommonConfig.SPEC, so an extra or duplicate common spec
        // fails.
        assertEquals(List.of(CommonConfig.SPEC),
                core.getConfigs(ModConfig.Type.COMMON).stream().map(ModConfig::getSpec).toList());
        assertTrue(core.getConfigs(ModConfig.Type.CLIENT).isEmpty(), "client specs stay off a dedicated server");
        assertNotNull(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("abyssal_ascent", "cerebral_hypoxia")));
        assertNotNull(main.server.m_129892_().m_82094_().getRoot().getChild("aa"));

        List<Component> received = main.player.receivedMessages();
        // Only messages added after this count are checked, since the player may already hold
        // earlier ones.
        int before = received.size();
        assertEquals(0, main.run("aa no_such_command"));
        assertTrue(received.size() > before, "the dispatcher's error reaches the player");
    }
}
