/*
 * Hooks the start of each tick of falling blocks and thrown ender pearls and lets StackCrossing
 * decide whether to carry the entity. A true result cancels the vanilla tick, so that tick is
 * replaced rather than added to.
 */
package com.lorrato.abyssalascentcore.mixins.feature.crossing;

import com.lorrato.abyssalascentcore.depth.stack.StackCrossing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Offers every {@link FallingBlockEntity} and {@link ThrownEnderpearl} tick to
 * {@link StackCrossing#carry}; when it carries the entity, the vanilla tick is
 * skipped.
 */
@Mixin({FallingBlockEntity.class, ThrownEnderpearl.class})
public abstract class MixinCarryAcross {

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void aacore$carryAcross(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not an Entity at compile time.
        // At runtime this is the falling block or the pearl.
        if (StackCrossing.carry((Entity) (Object) this)) {
            ci.cancel();
        }
    }
}
