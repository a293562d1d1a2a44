/*
 * After WaypointCollector.collect fills the output list, appends more waypoints through
 * XaeroStackWaypoints.addShifted for the minimap's current world.
 */
package com.lorrato.abyssalascentcore.mixins.compat.xaero;

import com.lorrato.abyssalascentcore.compat.xaero.XaeroStackWaypoints;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.world.MinimapWorld;

@Pseudo
@Mixin(targets = "xaero.hud.minimap.waypoint.WaypointCollector", remap = false)
public abstract class MixinWaypointCollectorStack {

    @Inject(method = "collect", at = @At("TAIL"), remap = false, require = 0)
    private void aacore$otherDimensions(List<Waypoint> out, CallbackInfo ci) {
        // The cast through Object lets the compiler accept converting whatever getCurrentSession
        // declares into MinimapSession.
        MinimapSession session = (MinimapSession) (Object) BuiltInHudModules.MINIMAP.getCurrentSession();
        // With no session or no current world the list stays exactly as the collector built it;
        // because this runs at TAIL, added entries always come after the collector's own.
        if (session == null) {
            return;
        }
        MinimapWorld current = session.getWorldManager().getCurrentWorld();
        if (current == null) {
            return;
        }
        XaeroStackWaypoints.addShifted(current, out);
    }
}
