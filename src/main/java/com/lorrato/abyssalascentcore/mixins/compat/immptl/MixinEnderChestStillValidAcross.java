/*
 * Lets an ender chest stay usable by a player in another level. The wrapped stillValidBlockEntity
 * call still decides whenever the chest has no level or shares the player's level. Across levels,
 * a true answer from AcrossReach.within replaces the distance rule.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.depth.across.AcrossReach;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(EnderChestBlockEntity.class)
public abstract class MixinEnderChestStillValidAcross {

    /**
     * 64 is 8 squared, given to AcrossReach.within as its limit.
     */
    private static final double REACH_SQUARED = 64.0;

    @WrapOperation(method = "stillValid", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/world/Container;stillValidBlockEntity(Lnet/minecraft/world/level/block/entity/" +
                    "BlockEntity;Lnet/minecraft/world/entity/player/Player;)Z"))
    private boolean aacore$acrossPortals(final BlockEntity blockEntity, final Player player,
                                         final Operation<Boolean> original) {
        Level level = blockEntity.m_58904_();
        // Only a cross-level case reaches AcrossReach; everything else keeps the original
        // behaviour.
        if (level == null || level == player.m_9236_()) {
            return original.call(blockEntity, player);
        }

        Boolean near = AcrossReach.within(player, level, Vec3.m_82512_(blockEntity.m_58899_()), REACH_SQUARED);
        // Null or false falls back to the original call. True still requires level.m_7702_ at the
        // chest's position to return this very instance.
        return (near != null && near)
                ? level.m_7702_(blockEntity.m_58899_()) == blockEntity
                : original.call(blockEntity, player);
    }

}
