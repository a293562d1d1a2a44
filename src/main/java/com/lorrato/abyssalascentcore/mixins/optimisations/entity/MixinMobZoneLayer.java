/*
 * Gives every Mob a cached zone layer through ZoneLayered, taken from ZoneLayers.layerOf and
 * refreshed from the mob's own tick counter. ZoneLayerSpawning's empty-layer despawn check runs at
 * the start of each checkDespawn.
 */
package com.lorrato.abyssalascentcore.mixins.optimisations.entity;

import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayerSpawning;
import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayered;
import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayers;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public abstract class MixinMobZoneLayer implements ZoneLayered {

    /**
     * -1 is also the answer whenever ZoneLayers does not apply to the mob's level.
     */
    @Unique
    private int aacore$layer = -1;

    /**
     * Integer.MIN_VALUE marks a layer that has never been computed.
     */
    @Unique
    private int aacore$layerAt = Integer.MIN_VALUE;

    @Override
    public int aacore$zoneLayer() {
        Mob self = (Mob) (Object) this;
        // Checked before the cache, so levels where layers don't apply never fill it.
        if (!ZoneLayers.applies(self.m_9236_())) {
            return -1;
        }

        // Recompute the cached layer at most every 20 ticks.
        if (this.aacore$layerAt == Integer.MIN_VALUE || self.f_19797_ - this.aacore$layerAt >= 20
                || self.f_19797_ < this.aacore$layerAt) {
            // If the layer was cached at 100, a counter of 115 reuses it while 120 recomputes. A
            // counter lower than the cached value also forces a recompute.
            this.aacore$layer = ZoneLayers.layerOf(self.m_9236_(), self.m_20183_());
            this.aacore$layerAt = self.f_19797_;
        }

        return this.aacore$layer;
    }

    @Inject(method = "checkDespawn", at = @At("HEAD"))
    private void aacore$leaveEmptyLayer(CallbackInfo ci) {
        ZoneLayerSpawning.despawnIfEmptyLayer((Mob) (Object) this);
    }
}
