/*
 * Keeps the Azazel entity dormant and changes how its barrel gets loot. AzazelWake checks incoming
 * damage first and can refuse it, and AzazelStun brackets each hit with open and close calls
 * around m_6469_. In m_8119_, block placement is wrapped so AzazelWake can fill the barrel from
 * BARREL_LOOT, the player effect check is forced to false, and the barrel's own loot-table call is
 * dropped.
 */
package com.lorrato.abyssalascentcore.mixins.compat.netherman;

import com.lorrato.abyssalascentcore.compat.netherman.AzazelStun;
import com.lorrato.abyssalascentcore.compat.netherman.AzazelWake;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.benji.netherman.entity.AzazelEntity", remap = false)
public abstract class MixinAzazelDormant {

    /**
     * Passed to AzazelWake.fillBarrel on every block placement in m_8119_, together with the
     * placement result.
     */
    private static final ResourceLocation BARREL_LOOT =
            new ResourceLocation("netherman", "chests/azazel_barrel");

    @Inject(method = "m_6469_", at = @At("HEAD"), cancellable = true, remap = false)
    private void aacore$sleeps(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels at HEAD, so the original m_6469_ is skipped and the hit
        // reports false.
        if (AzazelWake.blocks((Entity) (Object) this, source)) {
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "m_6469_", at = @At("HEAD"), remap = false)
    private void aacore$stunnedHitOpen(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        // This hook does not cancel, so openForHit is called before the original damage code, and
        // the RETURN hook below then calls closeAfterHit.
        AzazelStun.openForHit((Entity) (Object) this);
    }

    @Inject(method = "m_6469_", at = @At("RETURN"), remap = false)
    private void aacore$stunnedHitClose(DamageSource source, float amount, CallbackInfoReturnable<Boolean> cir) {
        AzazelStun.closeAfterHit((Entity) (Object) this);
    }

    @WrapOperation(method = "m_8119_", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/server/level/ServerLevel;m_46597_(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/block/state/BlockState;)Z"))
    private boolean aacore$fillBarrel(ServerLevel level, BlockPos pos, BlockState state, Operation<Boolean> original) {
        // The original placement always runs first. Its result is both handed to AzazelWake and
        // returned unchanged to m_8119_.
        boolean placed = original.call(level, pos, state);
        AzazelWake.fillBarrel(level, pos, state, BARREL_LOOT, placed);
        return placed;
    }

    /**
     * The original is never called, so the player's effects are not queried at this call site.
     */
    @WrapOperation(method = "m_8119_", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;m_21023_(Lnet/minecraft/world/effect/MobEffect;)Z"))
    private boolean aacore$noOmenWake(Player player, MobEffect effect, Operation<Boolean> original) {
        // The effect check always fails, so it never wakes it.
        return false;
    }

    /**
     * Because the original m_59626_ call is skipped, the TAIL hook in MixinAzazelLootTableFill
     * also does not fire for this call site.
     */
    @WrapOperation(method = "m_8119_", remap = false,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/block/entity/BarrelBlockEntity;m_59626_(Lnet/minecraft/resources/ResourceLocation;J)V"))
    private void aacore$noLootTable(BarrelBlockEntity barrel, ResourceLocation table, long seed, Operation<Void> original) {
        // Loot is filled on placement instead.
    }
}
