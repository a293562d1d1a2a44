/*
 * Compat part A jobs no other test reaches, on the booted stand-in server: the scroll forge spell
 * tiers loaded from a data pack are sent to the joining player, or to everyone after a reload.
 */
package com.lorrato.abyssalascentcore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.lorrato.abyssalascentcore.TestServer;
import com.lorrato.abyssalascentcore.compat.spells.forge.ScrollForgeSpells;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.fml.StandInHost;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompatAGapsTest {

    private final TestServer server = TestServer.get();

    @Test
    void scrollForgeTiersAreSentOnDatapackSync(@TempDir Path pack) throws Exception {
        Path lists = Files.createDirectories(pack.resolve("data/abyssal_ascent/abyssal_ascent/scroll_forge_spells"));
        Files.writeString(lists.resolve("nether.json"), "{\"spells\":[\"irons_spellbooks:fireball\"]}");
        TestServer.reload(ScrollForgeSpells.class, pack);

        SimpleChannel channel = TestServer.channel();
        // A joining player, then a reload for everyone: each time the online player gets the tiers.
        for (OnDatapackSyncEvent sync : List.of(new OnDatapackSyncEvent(server.server.m_6846_(), server.player),
                new OnDatapackSyncEvent(server.server.m_6846_(), null))) {
            channel.clearDeliveries();
            StandInHost.post(sync);
            List<SimpleChannel.Delivery> sent = TestServer.sent("ScrollForgeSpellsSync");
            assertEquals(1, sent.size());
            assertSame(server.player, sent.get(0).player());
            assertEquals(Map.of(new ResourceLocation("irons_spellbooks", "fireball"), 1), TestServer.component(sent.get(0).message(), "spells"));
        }
    }
}
