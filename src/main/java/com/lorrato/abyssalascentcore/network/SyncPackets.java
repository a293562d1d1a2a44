/*
 * Carries the server's per-player lists to the client: the mining rules (which levels each item
 * breaks through), the dimensions the player has discovered, and the order to forget every
 * dimension the client recorded as visited. Sets and maps travel as a count and their entries;
 * decode reads them back in the order encode wrote them and refuses a count over the cap. Each
 * handle passes the values to one client-side holder through AbyssalNetwork.handleOnClient.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.helper.VisitedDimensions;
import com.lorrato.abyssalascentcore.depth.discovery.Discovery;
import com.lorrato.abyssalascentcore.mining.MiningRules;

import io.netty.handler.codec.DecoderException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/** Packets that keep the client's copy of per-player server lists. */
final class SyncPackets {

    /** The most ids a set or map may carry. */
    static final int MAX_IDS = 4096;

    private SyncPackets() {}

    /** Item id to the level ids that item breaks through, as MiningRules holds them. */
    record Rules(Map<ResourceLocation, List<ResourceLocation>> levels) {
        static void encode(Rules m, FriendlyByteBuf buf) {
            buf.m_236831_(m.levels, FriendlyByteBuf::m_130085_,
                    (b, list) -> b.m_236828_(list, FriendlyByteBuf::m_130085_));
        }
        static Rules decode(FriendlyByteBuf buf) {
            int count = buf.m_130242_();
            if (count < 0 || count > MAX_IDS) throw new DecoderException("Too many mining rules: " + count);
            Map<ResourceLocation, List<ResourceLocation>> levels = new LinkedHashMap<>();
            for (int i = 0; i < count; i++) {
                ResourceLocation item = buf.m_130281_();
                levels.put(item, List.copyOf(buf.m_236845_(FriendlyByteBuf::m_130281_)));
            }
            return new Rules(levels);
        }
        static void handle(Rules m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> MiningRules.receive(m.levels()));
        }
    }

    /** Every dimension the player has discovered. */
    record DiscoverySync(Set<ResourceLocation> discovered) {
        static void encode(DiscoverySync m, FriendlyByteBuf buf) {
            buf.m_236828_(m.discovered, FriendlyByteBuf::m_130085_);
        }
        static DiscoverySync decode(FriendlyByteBuf buf) {
            int count = buf.m_130242_();
            if (count < 0 || count > MAX_IDS) throw new DecoderException("Too many dimensions: " + count);
            Set<ResourceLocation> discovered = new HashSet<>();
            for (int i = 0; i < count; i++) discovered.add(buf.m_130281_());
            return new DiscoverySync(discovered);
        }
        static void handle(DiscoverySync m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> Discovery.receive(m.discovered()));
        }
    }

    /** Tells the client to forget every dimension it recorded as visited. */
    record ForgetVisited() {
        static void handle(ForgetVisited m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, VisitedDimensions::forgetAll);
        }
    }
}
