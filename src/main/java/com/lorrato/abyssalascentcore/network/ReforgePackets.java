/*
 * Carries the anvil reforge exchange. The client asks for the tiers its open menu's item can
 * reach, and the server answers with a tier list. The client can then request automatic reforging
 * toward a set of tiers, and the server reports when that stops. Tier lists share writeTiers and
 * readTiers, which cap both sides at MAX_TIERS. Every server-bound handler goes through onServer,
 * which runs the action only for a real sending player.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.gui.anvil.reforge.ReforgeTargets;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeAuto;
import com.lorrato.abyssalascentcore.pack.reforge.ReforgeStation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

/**
 * Packets for the anvil reforge panel: tier-id lists capped at MAX_TIERS
 * and the server-side requests.
 */
final class ReforgePackets {
    /**
     * Both the written count and the read count are clamped to this, so a list never exceeds 256
     * entries on either side.
     */
    private static final int MAX_TIERS = 256;

    private ReforgePackets() {}

    private static void writeTiers(Collection<ResourceLocation> tiers, FriendlyByteBuf buf) {
        // The count is clamped before the loop so it matches the entries actually written: with
        // 300 tiers, 256 is written, and the loop breaks on the 257th tier when written has
        // reached 256.
        buf.m_130130_(Math.min(tiers.size(), MAX_TIERS));
        int written = 0;
        for (ResourceLocation tier : tiers) {
            if (written++ == MAX_TIERS) break;
            buf.m_130085_(tier);
        }
    }

    private static Set<ResourceLocation> readTiers(FriendlyByteBuf buf) {
        // A count above MAX_TIERS is clamped, and a negative one skips the loop and yields an
        // empty set.
        int n = Math.min(buf.m_130242_(), MAX_TIERS);
        // LinkedHashSet keeps wire order but drops duplicate ids, so the result can hold fewer
        // than n entries.
        Set<ResourceLocation> tiers = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            tiers.add(buf.m_130281_());
        }
        return tiers;
    }

    private static void onServer(Supplier<NetworkEvent.Context> ctx, Consumer<ServerPlayer> action) {
        NetworkEvent.Context c = ctx.get();
        ServerPlayer sender = c.getSender();
        // Packets arriving in any other direction, or with no sending player, are dropped without
        // running the action but are still marked handled.
        if (c.getDirection() == NetworkDirection.PLAY_TO_SERVER && sender != null) {
            // The sender is captured here, so the work queued through enqueueWork acts on the same
            // player.
            c.enqueueWork(() -> action.accept(sender));
        }
        c.setPacketHandled(true);
    }

    /** Server → client: automatic reforging stopped. */
    record ReforgeAutoStopped() {
        /**
         * Has no fields; handle only tells ReforgeTargets that the automatic run stopped.
         */
        static void handle(ReforgeAutoStopped m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, ReforgeTargets::stopped);
        }
    }

    /** Server → client: the reforge tiers available for the item — update the panel. */
    record ReforgeOptions(List<ResourceLocation> tiers) {
        static void encode(ReforgeOptions m, FriendlyByteBuf buf) {
            writeTiers(m.tiers, buf);
        }
        static ReforgeOptions decode(FriendlyByteBuf buf) {
            // The set from readTiers is copied into a list, so the panel sees tiers in wire order
            // with duplicates already removed.
            return new ReforgeOptions(new ArrayList<>(readTiers(buf)));
        }
        static void handle(ReforgeOptions m, Supplier<NetworkEvent.Context> ctx) {
            AbyssalNetwork.handleOnClient(ctx, () -> ReforgeTargets.options(m.tiers()));
        }
    }

    /** Client → server: resolve the reforge tiers for the item in the player's open menu. */
    record ReforgeOptionsAsk() {
        static void handle(ReforgeOptionsAsk m, Supplier<NetworkEvent.Context> ctx) {
            onServer(ctx, player -> {
                // Slots 0 and 1 of player.f_36096_ are handed to ReforgeStation.pairing; when
                // player.f_36096_ is null, no pairing is tried.
                ReforgeStation.Pairing pairing = player.f_36096_ == null ? null : ReforgeStation.pairing(
                        player.f_36096_.m_38853_(0).m_7993_(),
                        player.f_36096_.m_38853_(1).m_7993_());
                // Without a pairing the client gets no reply at all.
                if (pairing != null) {
                    // Options come from m_41720_ of the stack in the slot that pairing.itemSlot()
                    // names, and are then sent back to this same player.
                    List<ResourceLocation> opts = ReforgeStation.options(
                            player.f_36096_.m_38853_(pairing.itemSlot()).m_7993_().m_41720_());
                    AbyssalNetwork.sendReforgeOptions(player, opts);
                }
            });
        }
    }

    /** Client → server: start automatic reforging toward any of these tiers. */
    record ReforgeUntil(Set<ResourceLocation> targets) {
        static void encode(ReforgeUntil m, FriendlyByteBuf buf) {
            writeTiers(m.targets, buf);
        }
        static ReforgeUntil decode(FriendlyByteBuf buf) {
            // Targets stay a set capped at MAX_TIERS and go unchanged to ReforgeAuto.start along
            // with the sender.
            return new ReforgeUntil(readTiers(buf));
        }
        static void handle(ReforgeUntil m, Supplier<NetworkEvent.Context> ctx) {
            onServer(ctx, player -> ReforgeAuto.start(player, m.targets()));
        }
    }

}
