/*
 * Cancels Entity.onInsideBubbleColumn and Entity.onAboveBubbleCol at their start whenever
 * UnderwaterFlashlightItem.isSubmarine accepts the entity, so such entities get none of the
 * vanilla column handling. For all other entities both hooks do nothing.
 */
package com.lorrato.abyssalascentcore.mixins.feature.submarine;

import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Submarines do not ride bubble columns: both the inside and the above
 * bubble column handling are skipped for them.
 */
@Mixin(Entity.class)
public abstract class MixinEntitySubmarineBubbleColumn
{
    /**
     * The downwards flag is ignored, so both column directions are skipped alike.
     */
    @Inject(method = "onInsideBubbleColumn", at = @At("HEAD"), cancellable = true)
    private void aacore$notInColumn(boolean downwards, CallbackInfo ci)
    {
        // Submarines do not ride bubble columns.
        if (UnderwaterFlashlightItem.isSubmarine((Entity) (Object) this)) ci.cancel();
    }

    @Inject(method = "onAboveBubbleCol", at = @At("HEAD"), cancellable = true)
    private void aacore$notOverColumn(boolean downwards, CallbackInfo ci)
    {
        // Submarines do not ride bubble columns.
        if (UnderwaterFlashlightItem.isSubmarine((Entity) (Object) this)) ci.cancel();
    }
}
