/*
 * Gates the ServerChunkCache call m_8419_ made from the lambda inside WorldDataReader.buildRegion,
 * letting XaeroSaveLimit.due decide per level whether it runs this time.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.lorrato.abyssalascentcore.compat.performance.XaeroSaveLimit;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "xaero.map.file.worldsave.WorldDataReader", remap = false)
public abstract class MixinWorldDataReaderSaveLimit {

    @WrapOperation(method = "lambda$buildRegion$1", remap = false, require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/server/level/ServerChunkCache;m_8419_(Z)V"))
    private static void aacore$saveLessOften(ServerChunkCache cache, boolean flush,
            Operation<Void> original) {
        ServerLevel level = (ServerLevel) cache.m_7653_();
        // When due returns false the call is dropped, not deferred; the level comes from the
        // cache's m_7653_ and the cast assumes it is a ServerLevel.
        if (XaeroSaveLimit.due(level)) {
            original.call(cache, flush);
        }
    }
}
