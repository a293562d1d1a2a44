/*
 * Hooks two NaturalSpawner steps. At the entry to createState, the entity iterable is replaced
 * with ZoneLayerSpawning.countedForCap's result. Every position returned by getRandomPosWithin is
 * passed through ZoneLayerSpawning.pick, whose result becomes the return value.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayerSpawning;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets {@link ZoneLayerSpawning} choose which entities count toward the spawn cap
 * and adjust the random spawn position of a chunk.
 */
@Mixin(NaturalSpawner.class)
public abstract class MixinNaturalSpawnerZoneLayer {

    /**
     * argsOnly at HEAD swaps the Iterable parameter before the method body reads it, so everything
     * createState counts comes from the returned iterable.
     */
    @ModifyVariable(method = "createState", at = @At("HEAD"), argsOnly = true)
    private static Iterable<Entity> aacore$capOccupiedLayers(Iterable<Entity> all) {
        return ZoneLayerSpawning.countedForCap(all);
    }

    @Inject(method = "getRandomPosWithin", at = @At("RETURN"), cancellable = true)
    private static void aacore$inOccupiedLayer(Level level, LevelChunk chunk,
                                               CallbackInfoReturnable<BlockPos> cir) {
        // Runs at every return, so pick always receives the vanilla position, and whatever it
        // returns, including that same position, becomes the result.
        cir.setReturnValue(ZoneLayerSpawning.pick(level, chunk, cir.getReturnValue()));
    }
}
