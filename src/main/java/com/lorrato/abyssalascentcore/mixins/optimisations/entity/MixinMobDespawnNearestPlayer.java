/*
 * Wraps the nearest-player lookup inside Mob.checkDespawn so that, on a server level with a
 * current snapshot, the answer comes from the LevelPlayers snapshot published at tick start. Only
 * the unbounded form of the lookup is replaced. Any other call, a missing or stale snapshot, or no
 * hit in the snapshot falls through to the original Level call.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.LevelPlayers;
import com.lorrato.abyssalascentcore.compat.performance.PlayerSnapshotHolder;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * {@code Mob.checkDespawn} calls {@code level.getNearestPlayer(this, -1)}, a full
 * player scan. While this tick's player snapshot is current, a player found within
 * 128 blocks in the snapshot is returned instead; otherwise the original scan runs.
 */
@Mixin(Mob.class)
public abstract class MixinMobDespawnNearestPlayer {

    /**
     * require = 0 lets the mixin apply without error if no matching call is found in checkDespawn.
     */
    @WrapOperation(method = "checkDespawn",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/Level;getNearestPlayer(Lnet/minecraft/world/entity/Entity;D)Lnet/minecraft/world/entity/player/Player;"),
            require = 0)
    private Player aacore$nearestFromSnapshot(Level level, Entity entity, double maxDistance,
                                              Operation<Player> original) {
        // A negative maxDistance means no range limit in Level.getNearestPlayer. Calls with a
        // bound keep the vanilla behaviour.
        if (maxDistance < 0 && level instanceof ServerLevel serverLevel) {
            LevelPlayers players = ((PlayerSnapshotHolder) serverLevel).aacore$players();

            // The same staleness rule as the chunk map lookup applies here: a count that no longer
            // matches m_6907_().size() means the snapshot is out of date.
            if (players != null && players.count == serverLevel.m_6907_().size()) {
                Player best = players.nearestWithin128(entity);
                // A null result only means no player within 128 blocks in the snapshot. The full
                // scan still runs, so a farther player can still be returned.
                if (best != null) {
                    return best;
                }
            }
        }

        return original.call(level, entity, maxDistance);
    }
}
