/*
 * Lets furnaces, brewing stands and randomizable containers stay usable by a player who is in a
 * different level from the block. The wrapped stillValidBlockEntity check runs unchanged when both
 * share a level. Otherwise AcrossReach.within judges how near the player is, and a positive answer
 * still needs the block entity to be the one its level holds at its position.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.depth.across.AcrossReach;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrewingStandBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin({AbstractFurnaceBlockEntity.class, BrewingStandBlockEntity.class, RandomizableContainerBlockEntity.class})
public abstract class MixinContainerStillValidAcross {

    // 64 is 8 squared; it is passed to AcrossReach.within as the limit.
    private static final double REACH_SQUARED = 64.0;

    @WrapOperation(method = "stillValid", at = @At(value = "INVOKE", target =
            "Lnet/minecraft/world/Container;stillValidBlockEntity(Lnet/minecraft/world/level/block/entity/" +
                    "BlockEntity;Lnet/minecraft/world/entity/player/Player;)Z"))
    private boolean aacore$acrossPortals(final BlockEntity blockEntity, final Player player,
                                         final Operation<Boolean> original) {
        Level level = blockEntity.m_58904_();
        // A missing level, or the player's own level, means no cross-level case, so the original
        // distance rule decides.
        if (level == null || level == player.m_9236_()) {
            return original.call(blockEntity, player);
        }

        Boolean near = AcrossReach.within(player, level, Vec3.m_82512_(blockEntity.m_58899_()), REACH_SQUARED);
        // A null or false answer falls back to the original check rather than failing outright. A
        // true answer holds only while level.m_7702_ for this position returns this same instance.
        return (near != null && near)
                ? level.m_7702_(blockEntity.m_58899_()) == blockEntity
                : original.call(blockEntity, player);
    }

}
