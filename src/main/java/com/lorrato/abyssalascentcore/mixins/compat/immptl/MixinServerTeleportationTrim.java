/*
 * Hooks the server-side player dimension change so that TrimmedViews hears of each crossing after
 * the move, with the resource keys of the source and destination levels. The static block is
 * merged into the target class's static initialisation, so CROSSING is reported to TrimReady once,
 * when that class loads, whether or not any player ever teleports.
 */
package com.lorrato.abyssalascentcore.mixins.compat.immptl;

import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimReady;
import com.lorrato.abyssalascentcore.compat.immersive_portals.trim.TrimmedViews;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import qouteall.imm_ptl.core.teleportation.ServerTeleportationManager;

/**
 * Server half of view trimming: at the TAIL of {@code ServerTeleportationManager.changePlayerDimension}
 * the player's trimmed views are told about the dimension change ({@link TrimmedViews#changedDimension}).
 * Loading this mixin reports the CROSSING part as applied.
 */
@Mixin(value = ServerTeleportationManager.class, remap = false)
public abstract class MixinServerTeleportationTrim {

    static { TrimReady.applied(TrimReady.Part.CROSSING); }

    /**
     * At TAIL the hook sits before the method's final return only. A return earlier in the method,
     * or an exception, skips it.
     */
    @Inject(method = "changePlayerDimension", at = @At("TAIL"), remap = false)
    private void aacore$sendWhole(ServerPlayer player, ServerLevel from, ServerLevel to,
                                  Vec3 pos, CallbackInfo ci) {
        // The m_46472_ keys of both levels are passed. The position argument is not used.
        TrimmedViews.changedDimension(player, from.m_46472_(), to.m_46472_());
    }
}
