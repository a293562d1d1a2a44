/*
 * Keeps imm_ptl from loading far client worlds just to hand them their global portals. When a
 * global portal sync arrives for a dimension that has no client world and is not kept (the
 * player's dimension or its stack neighbours, as StackClientWorlds.kept gives them), hold takes
 * the latest tag for it and the sync is skipped. makeDestination lets a portal's destination get a
 * client world only when it already has one or is kept. When imm_ptl loads the dimension later,
 * replay hands the held tag to receiveGlobalPortalSync, so the world gets the portals synced while
 * it had none. clear forgets everything on logging out.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.loading;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;

/**
 * global portal syncs held for dimensions without a client world, until that world loads
 */
public final class StackPortalSyncs {

    // dimension -> the latest sync tag received while it had no client world
    private static final Map<ResourceKey<Level>, CompoundTag> HELD = new HashMap<>();

    private StackPortalSyncs() {
    }

    public static synchronized void clear() {
        HELD.clear();
    }

    /** True when the sync for this dimension is taken here and must not be applied now. */
    public static synchronized boolean hold(ResourceKey<Level> dimension, CompoundTag tag) {
        if (ClientWorldLoader.getOptionalWorld(dimension) != null || kept(dimension)) {
            // applied as usual; an older held tag is superseded by this one
            HELD.remove(dimension);
            return false;
        }
        HELD.put(dimension, tag);
        return true;
    }

    /** True when the destination may get a client world: it has one already, or it is kept. */
    public static boolean makeDestination(ResourceKey<Level> destination) {
        return ClientWorldLoader.getOptionalWorld(destination) != null || kept(destination);
    }

    /** Applies the sync held for the level's dimension, if any; true when one was applied. */
    public static boolean replay(ClientLevel level) {
        CompoundTag tag;
        synchronized (StackPortalSyncs.class) {
            tag = HELD.remove(level.m_46472_());
        }
        if (tag == null) {
            return false;
        }
        GlobalPortalStorage.receiveGlobalPortalSync(level.m_46472_(), tag);
        return true;
    }

    // with no player yet nothing is known about the stack, so nothing is held back
    private static boolean kept(ResourceKey<Level> dimension) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) {
            return true;
        }
        Set<ResourceKey<Level>> kept = StackClientWorlds.kept(client.f_91074_.m_9236_().m_46472_());
        if (client.f_91073_ != null) {
            kept.add(client.f_91073_.m_46472_());
        }
        return kept.contains(dimension);
    }
}
