/*
 * Hides entities that HullbreakerSize.is accepts from the minimap radar. It wraps the entity
 * Iterable that RadarStateUpdater.update reads from the client level and hands back a filtered
 * view of it.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.google.common.collect.Iterables;
import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerSize;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

@Pseudo
@Mixin(targets = "xaero.hud.minimap.radar.state.RadarStateUpdater", remap = false)
public abstract class MixinRadarStateUpdaterHullbreakers {

    @WrapOperation(method = "update", remap = false, require = 0,
            at = @At(value = "INVOKE", remap = false,
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_104735_()Ljava/lang/Iterable;"))
    private Iterable<Entity> aacore$noHullbreakers(ClientLevel level,
            Operation<Iterable<Entity>> original) {
        // Iterables.filter is lazy, so the test runs as the radar iterates; null entries pass
        // through and are never handed to HullbreakerSize.is.
        return Iterables.filter(original.call(level),
                entity -> entity == null || !HullbreakerSize.is(entity));
    }
}
