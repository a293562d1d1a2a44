/*
 * Caches each particle's light colour by game tick and block. The head hook of getLightColor
 * returns the stored value when both the level's m_46467_() value and the packed block position
 * match the last computation; otherwise vanilla runs and the return hook stores its result under
 * the new key. Every frame within one tick therefore reuses a single lookup while the particle
 * stays in the same block.
 */
package com.lorrato.abyssalascentcore.mixins.client.render;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps a particle's light colour for the rest of the game tick as long as the particle stays in
 * the same block.
 */
@Mixin(Particle.class)
public abstract class MixinParticleLightPerTick {

    @Shadow @Final protected ClientLevel f_107208_;
    @Shadow protected double f_107212_;
    @Shadow protected double f_107213_;
    @Shadow protected double f_107214_;

    /**
     * Both key fields start at Long.MIN_VALUE, so the first call finds no match and computes the
     * light normally.
     */
    @Unique private long aacore$lightBlock = Long.MIN_VALUE;
    @Unique private long aacore$lightTick = Long.MIN_VALUE;
    @Unique private int aacore$light;

    @Inject(method = "getLightColor", at = @At("HEAD"), cancellable = true)
    private void aacore$keptLight(float partialTick, CallbackInfoReturnable<Integer> cir) {
        // Both halves of the key must match; a new tick or a new block forces a fresh lookup, and
        // partialTick plays no part in the key.
        if (aacore$lightTick == f_107208_.m_46467_() && aacore$lightBlock == aacore$block()) {
            cir.setReturnValue(aacore$light);
        }
    }

    @Inject(method = "getLightColor", at = @At("RETURN"))
    private void aacore$keepLight(float partialTick, CallbackInfoReturnable<Integer> cir) {
        // Stores the value vanilla just computed together with the tick and block it was computed
        // for.
        aacore$lightTick = f_107208_.m_46467_();
        aacore$lightBlock = aacore$block();
        aacore$light = cir.getReturnValueI();
    }

    /**
     * The packed position of the particle's block, used only as a cache key.
     */
    @Unique
    private long aacore$block() {
        // Each coordinate goes through Mth.m_14107_ before BlockPos.m_121882_ packs the three into
        // one long, so the key changes only when one of those converted values changes.
        return BlockPos.m_121882_(
                Mth.m_14107_(f_107212_),
                Mth.m_14107_(f_107213_),
                Mth.m_14107_(f_107214_));
    }
}
