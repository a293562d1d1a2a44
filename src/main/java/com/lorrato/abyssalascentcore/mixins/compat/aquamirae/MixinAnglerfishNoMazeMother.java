/*
 * Wraps the RandomSource.m_216339_(from, to) call inside the Anglerfish's m_6518_. When the
 * entity's level key equals PackLevels.ABYSSAL_SEA, the random source is not called at all and
 * from - 1 is returned. In any other level, the original roll runs with the same arguments.
 */
package com.lorrato.abyssalascentcore.mixins.compat.aquamirae;

import com.lorrato.abyssalascentcore.util.PackLevels;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * In the Abyssal Sea the spawn-time roll returns one below its range, so
 * no Maze Mother is picked; elsewhere the roll is unchanged.
 */
@Pseudo
@Mixin(
        targets = "com.obscuria.aquamirae.common.entities.Anglerfish",
        remap = false)
public abstract class MixinAnglerfishNoMazeMother {

    @WrapOperation(
            method = "m_6518_",
            remap = false,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/util/RandomSource;"
                            + "m_216339_(II)I"))
    private int aacore$noMazeMother(
            RandomSource random, int from, int to,
            Operation<Integer> original) {
        // Example: with from = 1, the Abyssal Sea result is 0. Because the real call is skipped,
        // the random source is not advanced for this roll.
        return ((Entity) (Object) this)
                .m_9236_().m_46472_().equals(PackLevels.ABYSSAL_SEA)
                ? from - 1
                : original.call(random, from, to);
    }
}
