/*
 * Wraps each run of m_213897_ on three Sea Dwellers spawner blocks. At the head, the level and
 * position go to SeaVillageDebris and SeaVillageFlooding.start opens a window. At the return,
 * SeaVillageFlooding.end closes that window, so every template placed during the run falls inside
 * it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.seadwellers;

import com.lorrato.abyssalascentcore.compat.structures.SeaVillageDebris;
import com.lorrato.abyssalascentcore.compat.structures.SeaVillageFlooding;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sea Dwellers' spawner blocks: notes the build for debris handling and brackets the spawner's tick with the
 * village flooding hooks.
 */
@Pseudo
@Mixin(targets = {"net.mcreator.seadwellers.block.SeaVillageSpawnerBlock",
        "net.mcreator.seadwellers.block.SeaHouseSpawnerBlock",
        "net.mcreator.seadwellers.block.SeaHouseSpawner2Block"}, remap = false)
public abstract class MixinSeaDwellersSpawner {

    @Inject(method = "m_213897_", at = @At("HEAD"), remap = false)
    private void aacore$noDebris(BlockState state, ServerLevel level, BlockPos pos, RandomSource random,
                                 CallbackInfo ci) {
        // The debris call comes before start(), so both hooks are set up before the spawner body
        // places anything.
        SeaVillageDebris.building(level, pos);
        // pieces placed during this tick are handled by the flooding hook until end()
        SeaVillageFlooding.start(level);
    }

    @Inject(method = "m_213897_", at = @At("RETURN"), remap = false)
    private void aacore$built(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, CallbackInfo ci) {
        // A RETURN injection runs before every return instruction of m_213897_, so the window also
        // closes when the spawner returns early.
        SeaVillageFlooding.end();
    }
}
