/*
 * Syncs Dinopedia state between client and server. The client reports that it opened the
 * Dinopedia, and the server records this through Dinopedia.markOpened. The server pushes the
 * discovered ids, the notes, an optional creature to open and two flags. On the client, the push
 * replaces the stored discovered set, notes and opened flag before any screen opens, so a screen
 * opened by the same packet sees the new state.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.gui.dinopedia.AbyssalDinopediaScreen;
import com.lorrato.abyssalascentcore.items.dinopedia.Dinopedia;

import io.netty.handler.codec.DecoderException;

import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Packets of the Dinopedia: 1 c2s opened marker, 1 s2c state push. */
final class DinopediaPackets {

    private DinopediaPackets() {}

    record DinopediaOpened() {
        static void handle(DinopediaOpened message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ServerPlayer sender = ctx.getSender();
            if (ctx.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                ctx.enqueueWork(() -> Dinopedia.markOpened(sender));
            }

            ctx.setPacketHandled(true);
        }
    }

    record SyncDinopedia(Set<ResourceLocation> discovered, CompoundTag notes, Optional<ResourceLocation> open, boolean first, boolean opened) {
        static void encode(SyncDinopedia message, FriendlyByteBuf buf) {
            // The write order here matches the read order in decode: count, ids, notes, optional
            // open, first, then opened.
            buf.m_130130_(message.discovered.size());
            for (ResourceLocation id : message.discovered) buf.m_130085_(id);
            buf.m_130079_(message.notes);
            buf.m_236835_(message.open, FriendlyByteBuf::m_130085_);
            buf.writeBoolean(message.first);
            buf.writeBoolean(message.opened);
        }

        static SyncDinopedia decode(FriendlyByteBuf buf) {
            int size = buf.m_130242_();
            // More than 512 ids fails the packet with a DecoderException instead of truncating the
            // list. A negative count skips the loop and yields an empty set.
            if (size > 512) throw new DecoderException("Dinopedia list too long: " + size);
            // LinkedHashSet keeps the ids in the order in which the server's set iterated them.
            Set<ResourceLocation> discovered = new LinkedHashSet<>();
            for (int i = 0; i < size; i++) discovered.add(buf.m_130281_());
            CompoundTag notes = buf.m_130260_();
            // A null tag becomes an empty CompoundTag, so the client's notes are never set to
            // null. Arguments are evaluated left to right, which keeps open, first and opened in
            // wire order.
            return new SyncDinopedia(discovered, notes == null ? new CompoundTag() : notes, buf.m_236860_(FriendlyByteBuf::m_130281_), buf.readBoolean(), buf.readBoolean());
        }

        static void handle(SyncDinopedia message, Supplier<NetworkEvent.Context> context) {
            AbyssalNetwork.handleOnClient(context, () -> {
                Dinopedia.setClientDiscovered(message.discovered);
                Dinopedia.setClientNotes(message.notes);
                Dinopedia.setClientOpened(message.opened);
                // The screen opens only when the server named a creature, and first is passed
                // through to it.
                message.open.ifPresent(creature -> AbyssalDinopediaScreen.open(creature, message.first));
            });
        }
    }
}
