/*
 * Jobs no other test reaches, on the booted stand-in server: the scroll forge spell
 * tiers of a world data pack, loaded at start, are sent to the joining player, and to everyone
 * after /reload.
 */
package com.lorrato.abyssalascentcore.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrato.abyssalascentcore.TestServer;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;

class ScrollForgeTierSyncTest {

    @Test
    void scrollForgeTiersAreSentOnDatapackSync() throws Exception {
        TestServer server = TestServer.get(Map.of("world/datapacks/tiers/pack.mcmeta", TestServer.PACK_META,
                "world/datapacks/tiers/data/abyssal_ascent/abyssal_ascent/scroll_forge_spells/nether.json", "{\"spells\":[\"irons_spellbooks:fireball\"]}"));
        Map<ResourceLocation, Integer> tiers = Map.of(new ResourceLocation("irons_spellbooks", "fireball"), 1);
        // The player's join sent them the tiers the start loaded.
        List<SimpleChannel.Delivery> joined = TestServer.sent("ScrollForgeSpellsSync");
        assertEquals(1, joined.size());
        assertEquals(server.player, joined.get(0).player());
        assertEquals(tiers, TestServer.component(joined.get(0).message(), "spells"));
        // /reload reads them again and sends them to everyone online.
        TestServer.channel().clearDeliveries();
        assertTrue(server.run("reload").text().contains("commands.reload.success"));
        List<SimpleChannel.Delivery> reloaded = TestServer.sent("ScrollForgeSpellsSync");
        assertEquals(1, reloaded.size());
        assertEquals(server.player, reloaded.get(0).player());
        assertEquals(tiers, TestServer.component(reloaded.get(0).message(), "spells"));
    }
}
