/*
 * Decides which players get a chunk column's block, block-entity and light update packets when
 * some of them hold that column cut to a band of sections. lightReceivers widens the vanilla
 * receiver list with neighbours watching the column through the portal tracking graph. receiving
 * narrows a list by asking gets about each player, which looks up the band that
 * TrimmedViews.sentBand has recorded. A block write inside a player's band queues a re-cut through
 * TrimmedViews.changed, and a light packet that straddles the band is swapped for a reduced copy
 * sent straight to that player. Any runtime or linkage error goes to TrimReady.fail and the input
 * list is returned unchanged, so the packet keeps its usual receivers.
 */
package com.lorrato.abyssalascentcore.compat.immersive_portals.trim;

import com.lorrato.abyssalascentcore.mixins.invokers.SectionBlocksUpdatePacketAccessor;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundLightUpdatePacketData;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import qouteall.imm_ptl.core.chunk_loading.NewChunkTrackingGraph;
import qouteall.imm_ptl.core.network.PacketRedirection;

public final class TrimmedUpdates {
    private TrimmedUpdates() {
    }

    // the vanilla receivers of a light update, plus the neighbours viewing the column
    public static List<ServerPlayer> lightReceivers(List<ServerPlayer> edge, ServerLevel level, ChunkPos pos) {
        // LinkageError is caught along with RuntimeException, so a call into the portal library
        // that can't be linked still leaves the light update going to its vanilla receivers.
        try {
            return withNeighbours(edge, level, pos);
        } catch (RuntimeException | LinkageError error) {
            TrimReady.fail(error);
            return edge;
        }
    }

    private static List<ServerPlayer> withNeighbours(List<ServerPlayer> edge, ServerLevel level, ChunkPos pos) {
        // The caller's list is reused until a player has to be added, and is then copied once, so
        // the input is never mutated and the common case with no neighbours allocates nothing.
        List<ServerPlayer> receivers = edge;
        for (ServerPlayer player : NewChunkTrackingGraph.getPlayersViewingChunk(level.m_46472_(), pos.f_45578_, pos.f_45579_, false)) {
            // contains is a linear scan, so a player already among the receivers is never added
            // twice.
            if (NeighbourTrim.isNeighbour(player, level) && !receivers.contains(player)) {
                if (receivers == edge) {
                    receivers = new ArrayList<>(edge);
                }
                receivers.add(player);
            }
        }
        return receivers;
    }

    public static List<ServerPlayer> receiving(List<ServerPlayer> players, ServerLevel level, ChunkPos pos, Packet<?> packet) {
        try {
            return filter(players, level, pos, packet);
        } catch (RuntimeException | LinkageError error) {
            TrimReady.fail(error);
            return players;
        }
    }

    // drops the receivers whose cut copy of the column doesn't hold what the packet touches. the list
    // is copied only once somebody is dropped.
    private static List<ServerPlayer> filter(List<ServerPlayer> players, ServerLevel level, ChunkPos pos, Packet<?> packet) {
        if (packet instanceof ClientboundBlockUpdatePacket || packet instanceof ClientboundSectionBlocksUpdatePacket) {
            // a block write invalidates the column's cached reach
            TrimReach.forget(level.m_46472_(), pos);
        }
        // The reach cache is forgotten before this early return, so a block write still clears it
        // when no column is cut for anyone.
        if (!TrimmedViews.anyCut() || players.isEmpty()) {
            return players;
        }
        // receiving stays null while every player so far gets the packet. At the first refusal it
        // becomes a copy of the players before index i, and each later accepted player is
        // appended. Example: for [a, b, c] with b refused, receiving becomes [a] at i = 1 and then
        // [a, c].
        List<ServerPlayer> receiving = null;
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            boolean gets = gets(player, level, pos, packet);
            if (!gets && receiving == null) {
                receiving = new ArrayList<>(players.subList(0, i));
            }
            if (gets && receiving != null) {
                receiving.add(player);
            }
        }
        return receiving == null ? players : receiving;
    }

    // whether this viewer gets the packet. refused when it touches a section outside the band the
    // viewer holds the column at; a light update may be re-sent cut instead.
    private static boolean gets(ServerPlayer player, ServerLevel level, ChunkPos pos, Packet<?> packet) {
        int band = TrimmedViews.sentBand(player, level.m_46472_(), pos.m_45588_());
        // -1 means the column went out whole or isn't recorded, so the client holds every section
        // and any packet passes.
        if (band == -1) {
            return true;
        }
        // Block and multi-block updates resolve a section index and fall through to the band test
        // and the re-cut below. Block-entity data is tested against the band without a re-cut, and
        // every other packet type passes.
        int section;
        if (packet instanceof ClientboundBlockUpdatePacket block) {
            section = level.m_151564_(block.m_131749_().m_123342_());
        } else if (packet instanceof ClientboundSectionBlocksUpdatePacket blocks) {
            // The packet's section position is read through the mixin accessor.
            section = level.m_151566_(((SectionBlocksUpdatePacketAccessor) blocks).aacore$sectionPos().m_123206_());
        } else if (packet instanceof ClientboundBlockEntityDataPacket entity) {
            return TrimBand.contains(band, level.m_151564_(entity.m_131704_().m_123342_()));
        } else if (packet instanceof ClientboundLightUpdatePacket light) {
            return light(player, level, pos, light.m_195722_(), band);
        } else {
            return true;
        }
        // A change to a section outside the band is withheld, because this client wasn't sent that
        // section.
        if (!TrimBand.contains(band, section)) {
            return false;
        }
        // queue a re-cut of the column and its cut neighbours
        TrimmedViews.changed(player, level.m_46472_(), pos);
        return true;
    }

    // a light packet whose sections all lie in the band passes whole, one with none in it is dropped,
    // and otherwise a copy holding only the sections in the band is sent instead.
    private static boolean light(ServerPlayer player, ServerLevel level, ChunkPos pos, ClientboundLightUpdatePacketData data, int band) {
        // The two masks of each light kind are merged, so a section counts as touched if either
        // mask marks it.
        BitSet sky = union(data.m_195740_(), data.m_195751_());
        BitSet block = union(data.m_195757_(), data.m_195758_());
        BitSet keptSky = kept(sky, band);
        BitSet keptBlock = kept(block, band);
        if (keptSky.isEmpty() && keptBlock.isEmpty()) {
            return false;
        }
        if (keptSky.equals(sky) && keptBlock.equals(block)) {
            return true;
        }
        // The reduced packet is built from the level's light engine for only the kept sections and
        // sent directly. false is then returned so the full packet isn't also delivered to this
        // player.
        PacketRedirection.sendRedirectedMessage(player, level.m_46472_(),
            new ClientboundLightUpdatePacket(pos, level.m_7726_().m_7827_(), keptSky, keptBlock));
        return false;
    }

    private static BitSet union(BitSet a, BitSet b) {
        // Only the clone is changed, so the packet's own bitsets stay intact.
        BitSet all = (BitSet) a.clone();
        all.or(b);
        return all;
    }

    private static BitSet kept(BitSet sections, int band) {
        BitSet kept = new BitSet();
        // nextSetBit(i + 1) steps past the current bit, and the loop ends when it returns -1.
        // Example: sections {3, 7, 9} with containsLight true for 7 and 9 give {7, 9}.
        for (int i = sections.nextSetBit(0); i >= 0; i = sections.nextSetBit(i + 1)) {
            if (TrimBand.containsLight(band, i)) {
                kept.set(i);
            }
        }
        return kept;
    }
}
