/*
 * Filters ChunkHolder's update broadcasts on server levels through TrimmedUpdates. The
 * light-update player list is replaced as soon as broadcastChanges stores it, and each later
 * broadcast call from broadcastChanges or broadcastBlockEntity has its player list narrowed per
 * packet. On holders whose f_142983_ is not a ServerLevel, players and packets pass through
 * unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimReady;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimmedUpdates;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ChunkHolder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Filters the chunk holder's update broadcasts through
 *  {@link TrimmedUpdates} for server levels. */
@Mixin(ChunkHolder.class)
public abstract class MixinChunkHolderTrimmedUpdates {
    static {
        // The static block is merged into ChunkHolder's static initializer, so UPDATES is reported
        // once the class loads with this mixin.
        TrimReady.applied(TrimReady.Part.UPDATES);
    }

    /**
     * Shadow of the holder's ChunkPos field, passed to TrimmedUpdates as the position of the
     * chunk.
     */
    @Shadow @Final ChunkPos f_140009_;
    /**
     * Shadow of the holder's LevelHeightAccessor; only when it is a ServerLevel does any filtering
     * happen.
     */
    @Shadow @Final private LevelHeightAccessor f_142983_;

    /** Replaces the first stored player list in {@code broadcastChanges} with
     *  the players that should receive light updates. */
    @ModifyVariable(method = "broadcastChanges", at = @At("STORE"), ordinal = 0)
    private List<ServerPlayer> aacore$lightToNeighbours(List<ServerPlayer> players) {
        // ordinal 0 picks the first List<ServerPlayer> local stored in broadcastChanges. Other
        // lists stored later in the method are left alone.
        return f_142983_ instanceof ServerLevel level
                ? TrimmedUpdates.lightReceivers(players, level, f_140009_)
                : players;
    }

    /** Narrows each broadcast to the players that should receive the packet,
     *  and skips it when none remain. */
    @WrapOperation(method = {"broadcastChanges", "broadcastBlockEntity"}, remap = true,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ChunkHolder;broadcast(Ljava/util/List;Lnet/minecraft/network/protocol/Packet;)V",
                    remap = true))
    private void aacore$skipCutSections(ChunkHolder holder, List<ServerPlayer> players,
                                        Packet<?> packet, Operation<Void> original) {
        // remap is true on this wrapper, unlike the class, because ChunkHolder and its broadcast
        // method are game code.
        if (f_142983_ instanceof ServerLevel level) {
            players = TrimmedUpdates.receiving(players, level, f_140009_, packet);
        }
        // If receiving filters out every player, the broadcast call is skipped entirely instead of
        // sending to an empty list.
        if (!players.isEmpty()) {
            original.call(holder, players, packet);
        }
    }
}
