/*
 * Injects at the head of RecipeManager.apply and hands the loaded recipe JSON map to
 * RecipeTweaks.apply, which removes and edits entries in place before vanilla parses any recipe.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.google.gson.JsonElement;
import com.lorrato.abyssalascentcore.pack.rules.RecipeTweaks;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.crafting.RecipeManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RecipeManager.class)
public abstract class MixinRecipeManagerTweaks {
    // The descriptor leaves out the bridge apply(Object, ...) the reload listener also has.
    @Inject(method = "apply(Ljava/util/Map;Lnet/minecraft/server/packs/resources/ResourceManager;Lnet/minecraft/util/profiling/ProfilerFiller;)V", at = @At("HEAD"))
    private void aacore$tweakRecipes(Map<ResourceLocation, JsonElement> recipes, ResourceManager manager, ProfilerFiller profiler, CallbackInfo ci) {
        RecipeTweaks.apply(recipes);
    }
}
