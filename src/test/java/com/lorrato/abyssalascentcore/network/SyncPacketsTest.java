/*
 * Checks the sync packets on the stand-in dedicated server: the player's login sends their client
 * the mining rules, the deep-sea render limit and the dimensions they have discovered, a move to
 * another dimension sends the grown set and forgetting empties it, and a packet claiming more ids
 * than the cap is refused when decoded. A cape push with one malformed id is dropped whole.
 */
package com.lorrato.abyssalascentcore.network;

import static com.lorrato.abyssalascentcore.TestServer.sent;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrato.abyssalascentcore.TestServer;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

class SyncPacketsTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");
    private static final ResourceLocation SEA = new ResourceLocation("abyssal_ascent", "abyssal_sea");

    @Test
    void theLoginSendsTheRulesTheRenderLimitAndTheDiscoveredDimensions() {
        TestServer host = TestServer.get();
        assertEquals(1, sent("Rules").size());
        assertEquals(List.of(new PlayerEffectPackets.DeepSeaUncapped(false)), messages("DeepSeaUncapped"));
        assertEquals(List.of(new SyncPackets.DiscoverySync(Set.of(OVERWORLD))), messages("DiscoverySync"));

        host.place(host.server.m_129880_(TestServer.ABYSSAL_SEA), 0.5, 64.0, 0.5);
        assertEquals(new SyncPackets.DiscoverySync(Set.of(OVERWORLD, SEA)), last("DiscoverySync"));
        host.place(host.overworld, 0.5, 64.0, 0.5);
        assertEquals("Discovered dimensions forgotten", host.run("aa debug forgetdimensions").text());
        assertEquals(new SyncPackets.DiscoverySync(Set.of()), last("DiscoverySync"));
    }

    private static List<Object> messages(String type) {
        return sent(type).stream().map(SimpleChannel.Delivery::message).toList();
    }

    private static Object last(String type) {
        List<Object> all = messages(type);
        return all.get(all.size() - 1);
    }

    @Test
    void tooManyIdsAreRefused() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(SyncPackets.MAX_IDS + 1);
        assertThrows(DecoderException.class, () -> SyncPackets.DiscoverySync.decode(buf));
    }

    @Test
    void aMalformedCapeIdDropsTheWholePush() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(2);
        buf.m_130077_(UUID.randomUUID());
        buf.m_130070_("abyssal_ascent:red");
        buf.m_130077_(UUID.randomUUID());
        buf.m_130070_("Not An Id!");
        assertEquals(Map.of(), CapePackets.CapesWorn.decode(buf).worn());
    }
}
