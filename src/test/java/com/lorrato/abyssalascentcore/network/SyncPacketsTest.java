/*
 * Checks the discovery sync: a player's login and dimension changes reach their client as the set
 * of discovered dimensions, forgetting empties it there too, and a packet claiming more ids than
 * the cap is refused when decoded.
 */
package com.lorrato.abyssalascentcore.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorrato.abyssalascentcore.depth.discovery.Discovery;
import com.lorrato.abyssalascentcore.worldgen.Worldgen;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SyncPacketsTest {

    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");
    private static final ResourceLocation SEA = new ResourceLocation("abyssal_ascent", "abyssal_sea");

    private final Dist dist = FMLEnvironment.dist;

    @AfterEach
    void restore() {
        FMLEnvironment.dist = dist;
    }

    @Test
    void discoveredDimensionsReachTheClient() throws Exception {
        FMLEnvironment.dist = Dist.CLIENT;
        AbyssalNetwork.register();
        ServerPlayer player = Worldgen.player("Diver");

        Discovery.onLogin(new PlayerEvent.PlayerLoggedInEvent(player));
        assertEquals(Set.of(OVERWORLD), Discovery.known());

        Discovery.onChangedDimension(new PlayerEvent.PlayerChangedDimensionEvent(player, player.m_9236_().m_46472_(),
                ResourceKey.m_135785_(Registries.f_256858_, SEA)));
        assertEquals(Set.of(OVERWORLD, SEA), Discovery.known());

        // What /aa debug forgetdimensions does.
        Discovery.forget(player);
        AbyssalNetwork.sendDiscoveryTo(player);
        assertEquals(Set.of(), Discovery.known());
    }

    @Test
    void tooManyIdsAreRefused() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(SyncPackets.MAX_IDS + 1);
        assertThrows(DecoderException.class, () -> SyncPackets.DiscoverySync.decode(buf));
    }
}
