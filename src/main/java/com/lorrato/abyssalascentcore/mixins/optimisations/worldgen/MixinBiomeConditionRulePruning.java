/*
 * At the head of SurfaceRules.BiomeConditionSource.apply, asks SurfaceRulePruning.decide about the
 * source's biome-name test for the chunk of the surface context. When every biome the chunk can
 * see answers alike, the shared NEVER or ALWAYS condition is returned in place of a per-position
 * biome test; a null answer leaves vanilla's condition.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.worldgen;

import com.lorrato.abyssalascentcore.compat.performance.SurfaceRulePruning;
import com.lorrato.abyssalascentcore.mixins.invokers.BiomeConditionSourceAccessor;
import com.lorrato.abyssalascentcore.mixins.invokers.SurfaceContextAccessor;

import net.minecraft.world.level.levelgen.SurfaceRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.level.levelgen.SurfaceRules$BiomeConditionSource")
public abstract class MixinBiomeConditionRulePruning {

    // The descriptor leaves out the bridge apply(Object) of the Function interface.
    @Inject(method = "apply(Lnet/minecraft/world/level/levelgen/SurfaceRules$Context;)Lnet/minecraft/world/level/levelgen/SurfaceRules$Condition;",
            at = @At("HEAD"), cancellable = true)
    private void aacore$decideForChunk(SurfaceRules.Context context, CallbackInfoReturnable<SurfaceRules.Condition> cir) {
        SurfaceRules.Condition decided = SurfaceRulePruning.decide(((SurfaceContextAccessor) (Object) context).aacore$chunk(),
                ((BiomeConditionSourceAccessor) this).aacore$biomeNameTest());
        if (decided != null) {
            cir.setReturnValue(decided);
        }
    }
}
