/*
 * Removes the visible fluid seam where water continues through a stack portal in Embeddium's fluid
 * renderer. Two return hooks adjust results only when StackPortalWater reports fluid connected
 * across the portal: a face becomes occluded, and a partial height becomes full. Both need a
 * Level, which resolve obtains from the renderer's world view.
 */
package com.lorrato.abyssalascentcore.mixins.compat.embeddium;

import com.lorrato.abyssalascentcore.client.immersive_portals.compat.render.StackPortalWater;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Where fluid is connected across a stack portal, Embeddium's fluid renderer
 * treats the shared face as occluded and the fluid below as full height, so no
 * surface is drawn at the portal boundary.
 */
@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.render.chunk.compile.pipeline.FluidRenderer", remap = false)
public abstract class MixinFluidRendererStackBoundary {

    @Inject(method = "isFluidOccluded", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$hiddenAtPortal(
            BlockAndTintGetter world, int x, int y, int z, Direction dir, Fluid fluid,
            CallbackInfoReturnable<Boolean> cir) {
        // Only a face that would be drawn is reconsidered; an already occluded face is left as is,
        // and the portal check runs for the given block position and face direction.
        if (!cir.getReturnValueZ()) {
            Level level = resolve(world);
            if (level != null && StackPortalWater.connectedAcross(level, new BlockPos(x, y, z), dir, fluid)) {
                cir.setReturnValue(true);
            }
        }
    }

    @Inject(method = "fluidHeight", at = @At("RETURN"), cancellable = true, remap = false)
    private void aacore$fullAtPortal(
            BlockAndTintGetter world, Fluid fluid, BlockPos pos, Direction direction,
            CallbackInfoReturnable<Float> cir) {
        // Heights already at or above full need no change, which also skips the level lookup for
        // them.
        if (cir.getReturnValueF() >= 1.0f) {
            return;
        }

        Level level = resolve(world);
        // Connection is tested upward from the position, so fluid whose column continues through
        // the portal above reports height 1.0 instead of its partial value.
        if (level != null && StackPortalWater.connectedAcross(level, pos, Direction.UP, fluid)) {
            cir.setReturnValue(1.0f);
        }
    }

    @Unique
    private static Level resolve(BlockAndTintGetter world) {
        // When the world view is itself a Level it is used directly, without reflection.
        if (world instanceof Level level) {
            return level;
        }

        // Otherwise look for a public field named `world` holding the level.
        try {
            // Any other object, such as a render-time view, yields a Level only through a public
            // field named world; no such field or a non-Level value gives null, which makes both
            // hooks keep the original result.
            return (((Object) world).getClass()).getField("world").get(world) instanceof Level found ? found : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
