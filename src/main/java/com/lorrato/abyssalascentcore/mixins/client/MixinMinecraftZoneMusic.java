/*
 * Hooks the return of Minecraft.getSituationalMusic so ZoneMusic.pick gets the last word: a
 * non-null pick replaces whatever vanilla chose, and a null pick leaves the vanilla result in
 * place.
 */
package com.lorrato.abyssalascentcore.mixins.client;

import com.lorrato.abyssalascentcore.client.sounds.dimension.ZoneMusic;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the situational music with a zone track whenever {@link ZoneMusic} picks one;
 * otherwise the vanilla track plays untouched.
 */
@Mixin(Minecraft.class)
public abstract class MixinMinecraftZoneMusic {

    @Inject(method = "getSituationalMusic", at = @At("RETURN"), cancellable = true)
    private void aacore$zoneTracks(CallbackInfoReturnable<Music> cir) {
        // The mixin instance is the Minecraft client itself, hence the double cast; the pick is
        // made again on every call rather than cached here.
        Music zone = ZoneMusic.pick((Minecraft) (Object) this);
        if (zone != null) {
            cir.setReturnValue(zone);
        }
    }
}
