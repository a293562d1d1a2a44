/*
 * Widens AC's biome-key tests in five ACBiomeRegistry lookups. A biome that AlexsCavesLook says
 * looks like a given key gets the same ambient light, fog, sky and light colour results as that
 * key.
 */
package com.lorrato.abyssalascentcore.mixins.compat.alexscaves;

import com.lorrato.abyssalascentcore.compat.biomes.AlexsCavesLook;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/// AC keys fog, skies, ambient light, the lot by biome key. These wrap the Holder check AC
/// uses at those call sites.
@Pseudo
@Mixin(targets = "com.github.alexmodguy.alexscaves.server.level.biome.ACBiomeRegistry", remap = false)
public abstract class MixinACBiomeRegistryLook {
    /**
     * Each wrapped call is the Holder test m_203565_ inside the listed methods. The same wrapper
     * serves all five, so any change to its logic affects every one of these lookups at once.
     */
    @WrapOperation(
        method = {
            "getBiomeAmbientLight",
            "getBiomeFogNearness",
            "getBiomeWaterFogFarness",
            "getBiomeSkyOverride",
            "getBiomeLightColorOverride"
        },
        at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Holder;m_203565_(Lnet/minecraft/resources/ResourceKey;)Z", remap = false),
        remap = false
    )
    private static boolean aacore$looksLike(Holder<?> biome, ResourceKey<?> key, Operation<Boolean> original) {
        // The short-circuit || asks AlexsCavesLook.looksLike only when the exact key test returns
        // false, so a true from the original is never altered.
        return original.call(biome, key) || AlexsCavesLook.looksLike(biome, key);
    }
}
