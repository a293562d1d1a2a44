/*
 * When RecallSpell.findSpawnPosition returns an empty result, replaces it with a position from
 * getCustomRespawnPosition, so callers always receive a present Optional. That position comes from
 * the player's m_8961_ value when it is non-null. Otherwise it comes from SpawnLocator's
 * coordinates in the level keyed by ModInternalConfig.playerSpawnDimension.
 */
package com.lorrato.abyssalascentcore.mixins.patch.spawn;

import com.lorrato.abyssalascentcore.spawn.SpawnLocator;
import com.lorrato.abyssalascentcore.util.ModInternalConfig;

import io.redspace.ironsspellbooks.spells.ender.RecallSpell;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RecallSpell.class, priority = 2000)
public abstract class MixinRecallSpell {
    @Inject(method = "findSpawnPosition", at = @At("RETURN"), cancellable = true, remap = false)
    private static void onFindSpawnPositionReturn(ServerLevel level, ServerPlayer player, CallbackInfoReturnable<Optional<Vec3>> cir) {
        // A non-empty result from the original is kept. cancellable is what allows setReturnValue
        // to replace the value at RETURN.
        if (cir.getReturnValue().isEmpty()) {
            cir.setReturnValue(Optional.of(getCustomRespawnPosition(player)));
        }
    }

    /**
     * This never returns null, which Optional.of above requires. Every failed lookup, either of
     * the server or of the level, falls back to Vec3.f_82478_.
     */
    private static Vec3 getCustomRespawnPosition(ServerPlayer player) {
        if (player.m_8961_() == null) {
            MinecraftServer server = player.m_20194_();
            if (server == null) return Vec3.f_82478_;
            ServerLevel undergardenLevel = server.m_129880_(ModInternalConfig.playerSpawnDimension);
            if (undergardenLevel == null) return Vec3.f_82478_;
            BlockPos spawnOrigin = SpawnLocator.getSpawnCoordinates(undergardenLevel);
            // m_7918_ is applied with (-5, 1, 3) to the SpawnLocator position before m_82512_
            // produces the returned Vec3.
            BlockPos adjustedPos = spawnOrigin.m_7918_(-5, 1, 3);
            return Vec3.m_82512_(adjustedPos);
        }
        return Vec3.m_82512_(player.m_8961_());
    }
}
