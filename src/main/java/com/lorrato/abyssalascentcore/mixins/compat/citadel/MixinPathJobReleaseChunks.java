/*
 * Hooks the Citadel path job's call so CitadelPathChunks.release runs with the job's level reader
 * each time call returns a path. Release is keyed by that reader, so chunks tied to this job's
 * search are let go once the search is over.
 */
package com.lorrato.abyssalascentcore.mixins.compat.citadel;

import com.lorrato.abyssalascentcore.compat.performance.CitadelPathChunks;

import net.minecraft.world.level.LevelReader;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(
        targets = "com.github.alexthe666.citadel.server.entity.pathfinding.raycoms.pathjobs.AbstractPathJob",
        remap = false)
public abstract class MixinPathJobReleaseChunks {

    /**
     * The level reader the job searches over, read-only here. It is the same object handed to
     * release.
     */
    @Shadow(remap = false)
    @Final
    protected LevelReader world;

    // Releases the chunks held for the path job once it returns.
    @Inject(
            method = "call()Lnet/minecraft/world/level/pathfinder/Path;",
            at = @At("RETURN"),
            remap = false)
    private void aacore$releaseChunks(CallbackInfoReturnable<?> cir) {
        CitadelPathChunks.release(world);
    }
}
