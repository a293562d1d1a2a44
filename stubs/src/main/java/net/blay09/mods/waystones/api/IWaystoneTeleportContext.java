// Stand-in for Waystones' IWaystoneTeleportContext: who is teleporting to which waystone.
package net.blay09.mods.waystones.api;

import net.minecraft.world.entity.Entity;

public interface IWaystoneTeleportContext {
    Entity getEntity();

    IWaystone getTargetWaystone();
}
