/*
 * When the noise settings pass the abyssal sea test, this replaces the fluid picker built from
 * them with one that gives every position the same fluid status. Other settings get the vanilla
 * picker.
 */
package com.lorrato.abyssalascentcore.mixins.feature.worldgen;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

// One fluid level for the whole abyssal sea dimension, down to the bottom.
@Mixin(NoiseBasedChunkGenerator.class)
public abstract class MixinNoiseGeneratorAbyssalSeaFluid {

    /**
     * This is compared with the registry key of the settings' default block.
     */
    private static final ResourceLocation ABYSSMARINE = new ResourceLocation("alexscaves", "abyssmarine");

    // The dimension is recognised by its sea level, disabled aquifers and default block.
    @Inject(method = "createFluidPicker", at = @At("HEAD"), cancellable = true)
    private static void aacore$waterToTheBottom(NoiseGeneratorSettings settings,
                                                 CallbackInfoReturnable<Aquifer.FluidPicker> cir) {
        if (settings.f_64439_().f_158688_() == 0 && !settings.f_158533_()
                && ABYSSMARINE.equals(ForgeRegistries.BLOCKS.getKey(settings.f_64440_().m_60734_()))) {
            // One status is built from two settings values and shared by all positions, so there
            // is no per-position level and no aquifer variation.
            final Aquifer.FluidStatus sea = new Aquifer.FluidStatus(settings.f_64444_(), settings.f_64441_());
            // The lambda ignores x, y and z, so the same status applies at every height.
            cir.setReturnValue((x, y, z) -> sea);
        }
    }
}
