/*
 * Carries cape choices between client and server. A client sends its chosen cape or none, and the
 * server hands that choice to CapeChoices.choose on the main thread. The server pushes a map of
 * player UUID to worn cape, which the client passes to PlayerCapes.receive. An empty id string
 * means no cape on the wire, and both decoders turn malformed input into an empty result instead
 * of throwing.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.entity.player.PlayerCapes;
import com.lorrato.abyssalascentcore.pack.capes.CapeChoices;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Packets of the cape system: 1 c2s selection, 1 s2c worn-capes push. */
final class CapePackets {

    /**
     * This is the upper bound on entries that CapesWorn.decode accepts. A larger count makes the
     * whole push arrive as an empty map.
     */
    private static final int MAX_PLAYERS = 4096;
    /**
     * Length bound for every cape id string, shared by the encoders and the decoders.
     */
    private static final int MAX_ID = 256;

    private CapePackets() {}

    /**
     * An empty string maps to null, meaning no cape. Any other text is parsed, so a malformed id
     * throws and the calling decoder catches it.
     */
    private static ResourceLocation id(String text) {
        return text.isEmpty() ? null : new ResourceLocation(text); //rejects malformed ids with a RuntimeException
    }

    record CapeSelect(Optional<ResourceLocation> cape) {
        static void encode(CapeSelect message, FriendlyByteBuf buf) {
            // No cape is written as an empty string, which id() turns back into null and decode
            // then wraps as an empty Optional.
            buf.m_130072_(message.cape.map(ResourceLocation::toString).orElse(""), MAX_ID);
        }

        static CapeSelect decode(FriendlyByteBuf buf) {
            try {
                return new CapeSelect(Optional.ofNullable(id(buf.m_130136_(MAX_ID))));
            } catch (RuntimeException e) {
                return new CapeSelect(Optional.empty());
            }
        }

        static void handle(CapeSelect message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ServerPlayer sender = ctx.getSender();
            if (ctx.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                // Because of orElse(null), CapeChoices.choose receives null when no cape is
                // chosen.
                ctx.enqueueWork(() -> CapeChoices.choose(sender, message.cape.orElse(null)));
            }

            ctx.setPacketHandled(true);
        }
    }

    record CapesWorn(Map<UUID, ResourceLocation> worn) {
        static void encode(CapesWorn message, FriendlyByteBuf buf) {
            // The entry count is written first, then one UUID and one id string per entry, in the
            // same order decode reads them.
            buf.m_130130_(message.worn.size());
            message.worn.forEach((player, cape) -> {
                buf.m_130077_(player);
                buf.m_130072_(cape.toString(), MAX_ID);
            });
        }

        static CapesWorn decode(FriendlyByteBuf buf) {
            try {
                int count = buf.m_130242_();
                // A count outside 0 to 4096 drops the whole push. For example, a count of 5000
                // yields an empty map without reading any entries.
                if (count < 0 || count > MAX_PLAYERS) return new CapesWorn(Map.of());
                Map<UUID, ResourceLocation> worn = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    UUID player = buf.m_130259_();
                    ResourceLocation cape = id(buf.m_130136_(MAX_ID));
                    // Entries with an empty id are skipped. If a UUID repeats, the HashMap keeps
                    // the last cape read for it.
                    if (cape != null) worn.put(player, cape);
                }

                return new CapesWorn(worn);
            } catch (RuntimeException e) {
                // Any failure partway through, such as one malformed id, discards every entry
                // rather than just the bad one.
                return new CapesWorn(Map.of());
            }
        }

        static void handle(CapesWorn message, Supplier<NetworkEvent.Context> context) {
            AbyssalNetwork.handleOnClient(context, () -> PlayerCapes.receive(message.worn));
        }
    }
}
