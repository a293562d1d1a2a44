/*
 * Takes the thread count Embeddium's ChunkBuilder chooses in its constructor and, for a builder of
 * the level the player is in, hands it to ChunkBuilderThreads.forPlayerWorld, whose answer is the
 * number of worker threads started. Builders of other levels (a dimension seen only through a
 * portal) keep Embeddium's count.
 */
package com.lorrato.abyssalascentcore.mixins.compat.embeddium;

import com.lorrato.abyssalascentcore.client.performance.ChunkBuilderThreads;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.sugar.Local;

import me.jellysquid.mods.sodium.client.render.chunk.compile.executor.ChunkBuilder;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = ChunkBuilder.class, remap = false)
public abstract class MixinChunkBuilderThreads {

    @ModifyExpressionValue(method = "<init>", remap = false, at = @At(value = "INVOKE", remap = false, target =
            "Lme/jellysquid/mods/sodium/client/render/chunk/compile/executor/ChunkBuilder;getThreadCount()I"))
    private int aacore$playerWorldThreads(int embeddiumChoice, @Local(argsOnly = true) ClientLevel world) {
        return world == Minecraft.m_91087_().f_91073_ ? ChunkBuilderThreads.forPlayerWorld(embeddiumChoice) : embeddiumChoice;
    }
}
