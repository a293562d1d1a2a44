/*
 * Handles two server-bound requests. EntityAcrossPacket carries a dimension id, an entity id and
 * an action code to EntityAcross.act. LoadedIn carries no data and reports its sender to
 * LoadInProtection.loadedIn. Both handlers act only on server-bound packets that have a sending
 * player, run the work on the main server thread via enqueueWork, and always mark the packet
 * handled.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.depth.across.EntityAcross;
import com.lorrato.abyssalascentcore.depth.stack.DimensionStack;
import com.lorrato.abyssalascentcore.pack.intro.LoadInProtection;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Packets the client initiates: 1 entity-across request, 1 load-in ack. */
final class ClientRequestPackets {

    private ClientRequestPackets() {}

    /** entity-across request, see {@link EntityAcross}; {@code action} is sent as a single byte */
    record EntityAcrossPacket(ResourceLocation dimension, int entityId, int action) {
        static void encode(EntityAcrossPacket message, FriendlyByteBuf buf) {
            buf.m_130085_(message.dimension);
            buf.m_130130_(message.entityId);
            // writeByte keeps only the low 8 bits and readByte returns them signed, so only
            // actions from -128 to 127 round-trip. For example, an action of 200 decodes as -56.
            buf.writeByte(message.action);
        }

        static EntityAcrossPacket decode(FriendlyByteBuf buf) {
            // Java evaluates constructor arguments left to right, so the fields are read in
            // exactly the order encode wrote them.
            return new EntityAcrossPacket(DimensionStack.readId(buf), buf.m_130242_(), buf.readByte());
        }

        static void handle(EntityAcrossPacket message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ServerPlayer sender = ctx.getSender();
            if (ctx.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                ctx.enqueueWork(() -> EntityAcross.act(sender, message.dimension, message.entityId, message.action));
            }

            // This is set even when the request is ignored, so the packet counts as handled either
            // way.
            ctx.setPacketHandled(true);
        }
    }

    /** the client's ack that it has loaded in, passed on to {@link LoadInProtection} */
    record LoadedIn() {
        static void handle(LoadedIn message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ServerPlayer sender = ctx.getSender();
            if (ctx.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                ctx.enqueueWork(() -> LoadInProtection.loadedIn(sender));
            }

            ctx.setPacketHandled(true);
        }
    }
}
