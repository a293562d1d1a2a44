/*
 * Checks, at each return of ScrollForgeTile.getDisplayName, which block the tile's own state
 * holds. Only for LayerScrollForgeBlock is the computed name discarded and replaced by an empty
 * component.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ironsspellbooks;

import com.lorrato.abyssalascentcore.compat.spells.forge.LayerScrollForgeBlock;

import io.redspace.ironsspellbooks.block.scroll_forge.ScrollForgeTile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Scroll forge tiles on a {@link LayerScrollForgeBlock} get an empty display name; other forges
 * keep theirs.
 */
@Mixin(value = ScrollForgeTile.class, remap = false)
public abstract class MixinScrollForgeTileTitle {

    @Inject(method = "getDisplayName()Lnet/minecraft/network/chat/MutableComponent;",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$noTitle(CallbackInfoReturnable<MutableComponent> cir) {
        if (((BlockEntity) (Object) this)
                .m_58900_().m_60734_() instanceof LayerScrollForgeBlock) {
            // Replaces the returned name at every return of getDisplayName. The mixin class is
            // cast to BlockEntity to read m_58900_, and each call gets a fresh m_237119_
            // component.
            cir.setReturnValue(Component.m_237119_());
        }
    }
}
