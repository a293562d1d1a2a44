/*
 * Once the bake kujira renderer finishes constructing, looks up a public withScale(float) method
 * on the renderer's runtime class by reflection and calls it with 0.5F.
 */
package com.lorrato.abyssalascentcore.mixins.compat.mots;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.cerbon.myths_of_the_sea.entity.custom.bake_kujira.BakeKujiraEntityRenderer", remap = false)
public abstract class MixinBakeKujiraRenderer {

    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void aacore$smaller(EntityRendererProvider.Context context, CallbackInfo ci) {
        try {
            // getMethod searches only public methods, inherited ones included. If no such method
            // exists or the call throws, the exception is swallowed and construction still
            // completes.
            this.getClass().getMethod("withScale", float.class).invoke(this, 0.5F);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
