/*
 * Defines the reforge anvil messages. ReforgePressed carries no data and, on the server, runs
 * ReforgeStation.reforge for the sender unless ReforgeAuto reports the player as busy.
 * ReforgeRolled carries a tier string to the client, where it updates ReforgeButtonLabel and then
 * starts AnvilShake.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.AnvilShake;
import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeButtonLabel;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeAuto;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/** Packets of the reforge anvil GUI: 1 c2s reforge press, 1 s2c result. */
final class AnvilPackets {

    private AnvilPackets() {}

    record ReforgePressed() {
        static void handle(ReforgePressed message, Supplier<NetworkEvent.Context> context) {
            NetworkEvent.Context ctx = context.get();
            ServerPlayer sender = ctx.getSender();
            // Only server-bound packets that have a sending player are acted on. Anything else is
            // ignored but is still marked handled below.
            if (ctx.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
                // enqueueWork moves the ReforgeAuto checks and the reforge off the network thread
                // and onto the main server thread.
                ctx.enqueueWork(() -> {
                    //a press is dropped while auto-reforge is running for the player or was recently hit
                    if (!ReforgeAuto.running(sender) && !ReforgeAuto.recentlyHit(sender)) {
                        ReforgeStation.reforge(sender);
                    }
                });
            }

            // This is set on every path, so the packet counts as handled whether or not any work
            // was queued.
            ctx.setPacketHandled(true);
        }
    }

    record ReforgeRolled(String tier) {
        static void encode(ReforgeRolled message, FriendlyByteBuf buf) {
            // Encode and decode use the same 256 bound, so any tier string the server writes is
            // one the client accepts.
            buf.m_130072_(message.tier, 256);
        }

        static ReforgeRolled decode(FriendlyByteBuf buf) {
            return new ReforgeRolled(buf.m_130136_(256));
        }

        static void handle(ReforgeRolled message, Supplier<NetworkEvent.Context> context) {
            AbyssalNetwork.handleOnClient(context, () -> {
                ReforgeButtonLabel.rolled(message.tier);
                AnvilShake.start();
            });
        }
    }
}
