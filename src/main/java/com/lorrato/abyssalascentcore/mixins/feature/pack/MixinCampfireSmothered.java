/*
 * Injects at the head of CampfireBlockEntity's static cookTick and cancels it whenever
 * AbyssalFire.putOut returns true for the level, position and state. Cancelling at HEAD means none
 * of vanilla's cooking step runs that tick, so items on the fire make no progress until putOut
 * returns false again.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.pack.abyss.AbyssalFire;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.CampfireBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * A campfire that {@link AbyssalFire} reports as put out skips its cooking
 * tick.
 */
@Mixin(CampfireBlockEntity.class)
public abstract class MixinCampfireSmothered {
    @Inject(method = "cookTick", at = @At("HEAD"), cancellable = true)
    private static void aacore$smothered(Level level, BlockPos pos, BlockState state, CampfireBlockEntity campfire, CallbackInfo ci) {
        if (AbyssalFire.putOut(level, pos, state)) {
            ci.cancel();
        }
    }
}
