/*
 * Hooks the return of LevelRenderer's static getLightColor, which yields a packed light value, and
 * compares its block part against the brighter of the floodlight and stack dynamic light at the
 * position. LightTexture.m_109883_ reads the block part out of the packed value, and m_109885_
 * builds a new packed value from the raised level and the part that m_109894_ reads back. Logging
 * through ShaderLog happens only when ShaderConfig.logging() is on and a light is present.
 */
package com.lorrato.abyssalascentcore.mixins.feature.floodlight;

import com.lorrato.abyssalascentcore.client.abyssal_sea.render.ShaderLog;
import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.client.immersive_portals.compat.lighting.StackDynamicLight;
import com.lorrato.abyssalascentcore.config.ShaderConfig;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Raises the block-light component of terrain light where a floodlight or
 * flashlight reaches.
 *
 * <p>Purely additive: a higher block-light level can only brighten, never
 * darken, and the sky-light component is kept as it was.
 */
@Mixin(LevelRenderer.class)
public abstract class MixinLevelRendererFloodlight {
    @Inject(method = "getLightColor(Lnet/minecraft/world/level/BlockAndTintGetter;Lnet/minecraft/world/level/block/state/BlockState;Lnet/minecraft/core/BlockPos;)I", at = @At("RETURN"), cancellable = true)
    private static void aacore$floodlight(BlockAndTintGetter getter, BlockState state, BlockPos pos, CallbackInfoReturnable<Integer> cir) {
        // The stronger of floodlight and flashlight, so neither masks the other.
        int flood = Math.max(FloodlightModel.blockLight(getter, pos), StackDynamicLight.blockLight(getter, pos));
        // A zero or negative level can never beat the vanilla reading, so this returns early and
        // skips the logging as well.
        if (flood <= 0) return;
        if (ShaderConfig.logging()) {
            // The thread name tells apart which render pass asked.
            ShaderLog.info("flashlight terrain light", "asked on " + Thread.currentThread().getName() + " for " + pos.m_123344_() + ": floodlight/flashlight level " + flood + ", already " + LightTexture.m_109883_(cir.getReturnValueI()));
        }
        // For example, if the packed value holds block level 4 and flood is 12, the value is
        // rebuilt with 12 and the same other component; with flood 3 it is left alone.
        int packed = cir.getReturnValueI();
        int block = LightTexture.m_109883_(packed);
        if (flood > block) {
            cir.setReturnValue(LightTexture.m_109885_(flood, LightTexture.m_109894_(packed)));
        }
    }
}
