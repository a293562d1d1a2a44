/*
 * Intercepts Item.useOn at its head; when HeartOfTheSeaPlacing.is accepts the used stack, the
 * result of place becomes the use result and the item's own useOn never runs. Items that is
 * rejects fall through to their normal useOn.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.items.heart.HeartOfTheSeaPlacing;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Using a Heart of the Sea on a block hands the use over to
 * {@link HeartOfTheSeaPlacing}, which places it.
 */
@Mixin(Item.class)
public abstract class MixinItemHeartOfTheSeaPlaceable {
    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true)
    private void aacore$placeHeart(UseOnContext context, CallbackInfoReturnable<InteractionResult> cir) {
        // This check runs on every item's useOn, not only the Heart of the Sea's.
        if (HeartOfTheSeaPlacing.is(context.m_43722_())) {
            cir.setReturnValue(HeartOfTheSeaPlacing.place(context));
        }
    }
}
