/*
 * Trims Immersive Portals' chunk sending on the server via TrimmedViews. Single sends use a cut
 * packet when TrimmedViews builds one, and a newly provided chunk first goes to its viewers as cut
 * copies, with the rest getting the normal send. onEndWatch, player removal and dimension removal
 * clear the matching records so later cuts don't use stale data.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimReady;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimmedViews;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.BitSet;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.chunk_loading.ChunkDataSyncManager;
import qouteall.imm_ptl.core.chunk_loading.DimensionalChunkPos;

/** Server side of chunk trimming: Immersive Portals' chunk packets are
 *  replaced by cut copies from {@link TrimmedViews} where it has one, and its
 *  per-player bookkeeping is dropped as players stop watching. */
@Mixin(value = ChunkDataSyncManager.class, remap = false)
public abstract class MixinChunkDataSyncTrim {
    static {
        // A mixin's static block is merged into the target's static initializer, so SENDING is
        // reported once ChunkDataSyncManager is initialised with this mixin applied.
        TrimReady.applied(TrimReady.Part.SENDING);
    }

    /** Sends the player a cut packet when one is available, the full packet
     *  otherwise. */
    @WrapOperation(method = "sendChunkDataPacketNow", remap = false,
            at = @At(value = "NEW", remap = false, target = "(Lnet/minecraft/world/level/chunk/LevelChunk;Lnet/minecraft/world/level/lighting/LevelLightEngine;Ljava/util/BitSet;Ljava/util/BitSet;)Lnet/minecraft/network/protocol/game/ClientboundLevelChunkWithLightPacket;"))
    private ClientboundLevelChunkWithLightPacket aacore$cutForPlayer(
            LevelChunk chunk, LevelLightEngine lighting, BitSet skyMask, BitSet blockMask,
            Operation<ClientboundLevelChunkWithLightPacket> original,
            @Local(argsOnly = true) ServerPlayer player) {

        // The cut packet is built from the chunk and lighting only; the two masks are used only on
        // the full path.
        ClientboundLevelChunkWithLightPacket trimmed = TrimmedViews.cutPacketFor(player, chunk, lighting);
        if (trimmed != null) {
            return trimmed;
        }
        // A null result means no cut copy for this player, so the packet is built exactly as
        // before.
        return original.call(chunk, lighting, skyMask, blockMask);
    }

    /** Sends cut copies to the viewers first; only the players returned by
     *  {@link TrimmedViews#sendCutCopies} go on to the normal send. */
    @WrapOperation(method = "onChunkProvidedDeferred", remap = false,
            at = @At(value = "INVOKE", remap = false, target = "Lqouteall/imm_ptl/core/chunk_loading/NewChunkTrackingGraph;getPlayersViewingChunk(Lnet/minecraft/resources/ResourceKey;II)Ljava/util/stream/Stream;"))
    private Stream<ServerPlayer> aacore$cutCopiesFirst(
            ResourceKey<Level> dimension, int chunkX, int chunkZ,
            Operation<Stream<ServerPlayer>> original,
            @Local(argsOnly = true) LevelChunk chunk) {

        // The stream is collected once into a list, since TrimmedViews needs the whole set of
        // viewers, not a one-pass stream.
        List<ServerPlayer> viewers = original.call(dimension, chunkX, chunkZ).toList();
        // Players who already got a cut copy are left out of the returned list, so they don't also
        // get the full packet. An empty list means nobody takes the normal send.
        return TrimmedViews.sendCutCopies(chunk, viewers).stream();
    }

    /** Forgets a chunk once the player stops watching it. */
    @Inject(method = "onEndWatch", at = @At("HEAD"), remap = false)
    private void aacore$forget(ServerPlayer player, DimensionalChunkPos chunk, CallbackInfo info) {
        // Runs at HEAD, so the record is gone before onEndWatch does its own work.
        TrimmedViews.forget(player, chunk.dimension, chunk.x, chunk.z);
    }

    /** Drops everything kept for a player removed from the trackers. */
    @Inject(method = "removePlayerFromChunkTrackersAndEntityTrackers", at = @At("HEAD"), remap = false)
    private void aacore$forgetAll(ServerPlayer player, CallbackInfo info) {
        // Runs at HEAD, before the player is taken out of the trackers.
        TrimmedViews.dropAll(player);
    }

    /** Drops everything kept for a removed dimension. */
    @Inject(method = "onDimensionRemove", at = @At("HEAD"), remap = false)
    private void aacore$forgetDimension(ResourceKey<Level> dimension, CallbackInfo info) {
        // Runs at HEAD, so everything kept for the dimension is dropped before the removal itself.
        TrimmedViews.dropDimension(dimension);
    }
}
