/*
 * Carries two client-bound view packets, each as a record with static encode, decode and handle
 * methods. Encode and decode must read and write the same fields in the same order, since the
 * buffer has no field markers. Decode caps counts read from the wire before looping or allocating.
 * Handle passes the decoded fields to a client-side receiver through
 * AbyssalNetwork.handleOnClient.
 */
package com.lorrato.abyssalascentcore.network;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.entity.quarry.QuarryChainRenderer;
import com.lorrato.abyssalascentcore.client.item.respirator.RespiratorAirView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client view packets: the quarry chain ({@link QuarryChain}) and the
 * respirator air preview ({@link RespiratorAir}).
 */
final class ViewPackets {
    private ViewPackets() {}

    /** Chain line, ground height and per-location shifts for the client quarry chain renderer.
     * Decode reads at most 32 shifts. */
    record QuarryChain(ResourceLocation home,
                       long quarry,
                       float[] line,
                       float ground,
                       Map<ResourceLocation, Float> shifts,
                       String variant) {

        /**
         * Writes exactly six line floats, so line must hold at least six entries. The variant
         * string goes between ground and the shift count, and decode reads it in that same place.
         */
        static void encode(QuarryChain message, FriendlyByteBuf buf) {
            buf.m_130085_(message.home);
            buf.writeLong(message.quarry);
            for (int i = 0; i < 6; i++) {
                buf.writeFloat(message.line[i]);
            }
            buf.writeFloat(message.ground);
            // The 64 here bounds the string length and must match the limit that decode uses when
            // reading it.
            buf.m_130072_(message.variant, 64);
            buf.m_130130_(message.shifts.size());
            for (Map.Entry<ResourceLocation, Float> entry : message.shifts.entrySet()) {
                buf.m_130085_(entry.getKey());
                buf.writeFloat(entry.getValue());
            }
        }

        static QuarryChain decode(FriendlyByteBuf buf) {
            ResourceLocation home = buf.m_130281_();
            long quarry = buf.readLong();
            float[] line = new float[6];
            for (int i = 0; i < 6; i++) {
                line[i] = buf.readFloat();
            }
            float ground = buf.readFloat();
            String variant = buf.m_130136_(64);
            // Each shift is a location followed by a float. If a location appears twice, put keeps
            // the later value.
            int count = Math.min(buf.m_130242_(), 32);
            Map<ResourceLocation, Float> shifts = new HashMap<>();
            for (int i = 0; i < count; i++) {
                shifts.put(buf.m_130281_(), buf.readFloat());
            }
            return new QuarryChain(home, quarry, line, ground, shifts, variant);
        }

        /**
         * No work happens on the network thread here; the renderer receives the decoded fields
         * unchanged.
         */
        static void handle(QuarryChain message, Supplier<NetworkEvent.Context> context) {
            AbyssalNetwork.handleOnClient(context,
                () -> QuarryChainRenderer.receive(message.home, message.quarry,
                    message.line, message.ground, message.shifts, message.variant));
        }
    }

    /** The blocks of a respirator's air pocket, sent to the client for display. Offsets
     * are written relative to the respirator as shorts. Decode caps the count before
     * allocating. */
    record RespiratorAir(ResourceLocation dimension,
                         BlockPos respirator,
                         long[] blocks,
                         boolean show) {

        /**
         * Bounds the long array that decode allocates, so an oversized count from the wire
         * allocates at most 4096 entries.
         */
        private static final int MAX_BLOCKS = 4096;

        static void encode(RespiratorAir message, FriendlyByteBuf buf) {
            buf.m_130085_(message.dimension);
            buf.m_130064_(message.respirator);
            buf.writeBoolean(message.show);
            buf.m_130130_(message.blocks.length);
            for (long pos : message.blocks) {
                // Each axis is written as a signed offset that must fit in a short. For example,
                // with the respirator at x=100 and a block at x=105, the offset 5 is written, and
                // decode adds it back to get 105.
                buf.writeShort(BlockPos.m_121983_(pos) - message.respirator.m_123341_());
                buf.writeShort(BlockPos.m_122008_(pos) - message.respirator.m_123342_());
                buf.writeShort(BlockPos.m_122015_(pos) - message.respirator.m_123343_());
            }
        }

        static RespiratorAir decode(FriendlyByteBuf buf) {
            ResourceLocation dimension = buf.m_130281_();
            BlockPos respirator = buf.m_130135_();
            boolean show = buf.readBoolean();
            // The count is capped before the array is sized. Each entry then costs three shorts,
            // read in x, y, z order.
            int count = Math.min(buf.m_130242_(), MAX_BLOCKS);
            long[] blocks = new long[count];
            for (int i = 0; i < count; i++) {
                int x = respirator.m_123341_() + buf.readShort();
                int y = respirator.m_123342_() + buf.readShort();
                int z = respirator.m_123343_() + buf.readShort();
                blocks[i] = BlockPos.m_121882_(x, y, z);
            }
            return new RespiratorAir(dimension, respirator, blocks, show);
        }

        static void handle(RespiratorAir message, Supplier<NetworkEvent.Context> context) {
            // The dimension travels as a plain location and is rebuilt here into a level key for
            // the view.
            AbyssalNetwork.handleOnClient(context,
                () -> RespiratorAirView.receive(
                    ResourceKey.m_135785_(Registries.f_256858_, message.dimension),
                    message.respirator, message.blocks, message.show));
        }
    }
}
