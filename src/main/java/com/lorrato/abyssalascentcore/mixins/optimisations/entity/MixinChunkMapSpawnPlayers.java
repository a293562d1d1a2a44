/*
 * Redirects the player lookup used by both spawn-range checks in ChunkMap to the level's
 * LevelPlayers snapshot, which MixinServerLevelPlayerSnapshot publishes at the head of each level
 * tick. The snapshot is reached by casting the chunk map's level to PlayerSnapshotHolder. When the
 * snapshot is missing or out of date, the original PlayerMap query runs.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.LevelPlayers;
import com.lorrato.abyssalascentcore.compat.performance.PlayerSnapshotHolder;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Set;

import net.minecraft.server.level.ChunkMap;
import net.minecraft.server.level.PlayerMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The spawning checks look up the players near a chunk. While this tick's player
 * snapshot is current, answer from it instead of the player map.
 */
@Mixin(ChunkMap.class)
public abstract class MixinChunkMapSpawnPlayers {

    /**
     * The ChunkMap's own ServerLevel, cast to PlayerSnapshotHolder below. The cast works because
     * the ServerLevel snapshot mixin implements that interface.
     */
    @Shadow
    @Final
    ServerLevel f_140133_;

    /**
     * Both target methods call PlayerMap.getPlayers with a packed chunk position, so wrapping that
     * one call leaves their filtering logic unchanged.
     */
    @WrapOperation(method = { "anyPlayerCloseEnoughForSpawning", "getPlayersCloseForSpawning" },
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/PlayerMap;getPlayers(J)Ljava/util/Set;"))
    private Set<ServerPlayer> aacore$playersNearChunk(PlayerMap map, long chunkPos, Operation<Set<ServerPlayer>> original) {
        LevelPlayers snap = ((PlayerSnapshotHolder) this.f_140133_).aacore$players();
        // The snapshot is used only when its count equals the current size of m_6907_(). If a
        // player joined or left after tick start, the counts differ, for example 3 against 4, and
        // the map lookup runs instead. The null check covers the time before the first tick has
        // published a snapshot.
        return snap != null && snap.count == this.f_140133_.m_6907_().size()
                ? snap.closeToChunk(ChunkPos.m_45592_(chunkPos), ChunkPos.m_45602_(chunkPos))
                : original.call(map, chunkPos);
    }
}
