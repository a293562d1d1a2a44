/*
 * Adds a fallback to Structure.findValidGenerationPoint. When the normal lookup returns empty and
 * SunkenCityGuarantee.isGuaranteed accepts this structure at the context's values, the result
 * comes from the shadowed m_214086_ instead.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import com.lorrato.abyssalascentcore.compat.structures.SunkenCityGuarantee;

import java.util.Optional;

import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When a structure finds no valid generation point but {@link SunkenCityGuarantee} guarantees it at this spot, the generation point is taken
 * directly, without the biome check.
 */
@Mixin(Structure.class)
public abstract class MixinStructureSunkenCityGuarantee {

    /**
     * Shadow of the target's own m_214086_, called only when the guarantee applies.
     */
    @Shadow protected abstract Optional<Structure.GenerationStub> m_214086_(Structure.GenerationContext context);

    @Inject(method = "findValidGenerationPoint", at = @At("RETURN"), cancellable = true)
    private void aacore$anyBiome(Structure.GenerationContext context, CallbackInfoReturnable<Optional<Structure.GenerationStub>> cir) {
        // Runs at RETURN, so the original result is known first. A point found normally is never
        // replaced; only an empty Optional triggers the guarantee check.
        if (!cir.getReturnValue().isPresent() && SunkenCityGuarantee.isGuaranteed(context.f_226621_(), (Structure) (Object) this, context.f_226622_(), context.f_226628_())) {
            // m_214086_ can itself return an empty Optional, and the structure then still gets no
            // point.
            cir.setReturnValue(m_214086_(context));
        }
    }
}
