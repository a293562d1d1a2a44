/*
 * Wraps renderHud's read of the updateMinimapScheduled field, so the flag only counts as set when
 * the minimap is enabled and its visibility setting is non-zero.
 */
package com.lorrato.abyssalascentcore.mixins.compat.ftbchunks;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbchunks.client.FTBChunksClientConfig;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Only act on a scheduled minimap update while the minimap can actually be seen: it must be
 * enabled ({@code MINIMAP_ENABLED}) and its visibility ({@code MINIMAP_VISIBILITY}) must not be 0.
 */
@Mixin(value = FTBChunksClient.class, remap = false)
public abstract class MixinMinimapRefreshWhenShown {
    @WrapOperation(
            method = "renderHud",
            remap = false,
            at = @At(
                    value = "FIELD",
                    target = "Ldev/ftb/mods/ftbchunks/client/FTBChunksClient;updateMinimapScheduled:Z",
                    opcode = org.objectweb.asm.Opcodes.GETFIELD,
                    remap = false
            )
    )
    private boolean aacore$refreshOnlyWhenShown(FTBChunksClient client, Operation<Boolean> original) {
        // The original read comes first and && short-circuits, so the config is only queried when
        // an update is scheduled. The field itself is not written here; only the value renderHud
        // sees changes. Example: scheduled true, enabled true, visibility 0 gives false.
        return original.call(client)
                && FTBChunksClientConfig.MINIMAP_ENABLED.get()
                && FTBChunksClientConfig.MINIMAP_VISIBILITY.get() != 0;
    }
}
