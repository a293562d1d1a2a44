/*
 * The dinopedia sync packet opening the book on the stand-in client. The host runs here without
 * partner mods: their creatures would be drawn as baked models, which read pixels back through
 * OpenGL, and the stand-in client has no GL context.
 */
package com.lorrato.abyssalascentcore.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.client.gui.dinopedia.AbyssalDinopediaScreen;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.StandInHost;
import org.junit.jupiter.api.Test;

class DinopediaBookTest {

    @Test
    void dinopediaSyncOpensTheBook() throws Exception {
        StandInHost.setPartnerMods(Set.of());
        Minecraft minecraft = Main.start();
        ServerPlayer player = Worldgen.player("Player", -64, 384);

        // a creature the book has no page for opens it on the index
        AbyssalNetwork.sendDinopedia(player, Set.of(), new CompoundTag(),
                Optional.of(new ResourceLocation("minecraft", "pig")), false);
        assertTrue(minecraft.f_91080_ instanceof AbyssalDinopediaScreen);
        List<String> drawn = Main.frame(minecraft, 0f).drawn;
        assertTrue(drawn.stream().anyMatch(s -> s.startsWith("Recorded: 0 of ")), drawn.toString());
    }
}
