/*
 * Before PlayerList.respawn runs, looks up the player's respawn position from m_8961_ and its
 * level through the server's m_129880_ with m_8963_. When SpawnStructure.isSpawnPoint accepts that
 * position, it calls SpawnStructure.prepareSpawn, so that work is done ahead of the vanilla
 * respawn.
 */
package com.lorrato.abyssalascentcore.mixins.feature.spawn;

import com.lorrato.abyssalascentcore.worldgen.structures.SpawnStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Prepares the spawn structure at the player's respawn point before the
 * respawn itself runs.
 */
@Mixin(PlayerList.class)
public abstract class MixinPlayerListRespawnCage
{
    @Shadow @Final private MinecraftServer f_11195_;

    /**
     * Injected at HEAD without cancelling, so the vanilla respawn always runs afterwards.
     */
    @Inject(method = "respawn", at = @At("HEAD"))
    private void aacore$prepareCage(ServerPlayer player, boolean keepEverything,
        CallbackInfoReturnable<ServerPlayer> cir)
    {
        BlockPos pos = player.m_8961_();
        // A null position skips the level lookup, and a null level skips everything below, so
        // players without a respawn position are left to the vanilla code.
        ServerLevel level = pos == null ? null : f_11195_.m_129880_(player.m_8963_());

        // Only spawn points belonging to the spawn structure are prepared.
        if (level != null && SpawnStructure.isSpawnPoint(level, pos))
        {
            SpawnStructure.prepareSpawn(level, pos);
        }
    }
}
