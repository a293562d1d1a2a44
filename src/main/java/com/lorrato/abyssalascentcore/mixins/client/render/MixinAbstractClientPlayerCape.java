/*
 * Rewrites the return of getCloakTextureLocation. PlayerCapes.texture is looked up with the
 * player's m_20148_() value, and when it yields a location that one is returned. An empty Optional
 * falls back to the location vanilla produced, which may itself be null.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import com.lorrato.abyssalascentcore.client.entity.player.PlayerCapes;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Uses the pack's cape for the player when {@link PlayerCapes} has one, otherwise the original
 * cloak texture.
 */
@Mixin(AbstractClientPlayer.class)
public abstract class MixinAbstractClientPlayerCape {

    @ModifyReturnValue(method = "getCloakTextureLocation", at = @At("RETURN"))
    private ResourceLocation aacore$packCape(ResourceLocation original) {
        return PlayerCapes.texture(((AbstractClientPlayer) (Object) this).m_20148_()).orElse(original);
    }
}
