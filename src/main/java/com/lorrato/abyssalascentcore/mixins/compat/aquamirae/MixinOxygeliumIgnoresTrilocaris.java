/*
 * Cancels OxygeliumBlock's m_7892_ at its head when the entity inside has a type id listed in
 * IGNORED. For those entities the block's own effect never runs. Every other entity goes through
 * the original method unchanged.
 */
package com.lorrato.abyssalascentcore.mixins.compat.aquamirae;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Oxygelium does nothing to entities of the types in {@code IGNORED}
 * that are inside it.
 */
@Pseudo
@Mixin(
        targets = "com.obscuria.aquamirae.common.blocks.OxygeliumBlock",
        remap = false)
public abstract class MixinOxygeliumIgnoresTrilocaris {

    /**
     * Entity type ids, matched on both namespace and path. An id from a mod that is not loaded
     * simply never matches. Set.of throws on duplicate entries, so repeating an id fails when the
     * class loads.
     */
    private static final Set<ResourceLocation> IGNORED =
            Set.of(
                    new ResourceLocation("alexscaves", "trilocaris"),
                    new ResourceLocation("fossil", "ichthyosaurus"));

    @Inject(method = "m_7892_", remap = false, at = @At("HEAD"),
            cancellable = true)
    private void aacore$ignoreTrilocaris(BlockState state, Level level,
                                         BlockPos pos, Entity entity,
                                         CallbackInfo ci) {
        // The entity's type is turned into its id through BuiltInRegistries.f_256780_ and then
        // tested for membership, on every call.
        if (IGNORED.contains(BuiltInRegistries.f_256780_
                .m_7981_(entity.m_6095_()))) {
            ci.cancel();
        }
    }
}
