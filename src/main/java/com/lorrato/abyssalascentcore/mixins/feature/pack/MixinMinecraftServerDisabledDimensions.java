/*
 * Wraps the entrySet call through which MinecraftServer.createLevels walks the level stems to make
 * a level of each. The entries go through DisabledDimensions.filter first, so a dimension the
 * config turns off is never created.
 */
package com.lorrato.abyssalascentcore.mixins.feature.pack;

import com.lorrato.abyssalascentcore.pack.rules.DisabledDimensions;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.dimension.LevelStem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(MinecraftServer.class)
public abstract class MixinMinecraftServerDisabledDimensions {
    @WrapOperation(method = "createLevels", at = @At(value = "INVOKE", target = "Lnet/minecraft/core/Registry;entrySet()Ljava/util/Set;"))
    private Set<Map.Entry<ResourceKey<LevelStem>, LevelStem>> aacore$disabledDimensions(
            Registry<LevelStem> stems, Operation<Set<Map.Entry<ResourceKey<LevelStem>, LevelStem>>> original) {
        return DisabledDimensions.filter(original.call(stems));
    }
}
