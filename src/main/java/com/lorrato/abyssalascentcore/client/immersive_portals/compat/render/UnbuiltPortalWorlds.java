/*
 * Defers renderer rebuilds of imm_ptl worlds to a safe moment. skip() tells a caller drawing a
 * portal world that its renderer is not set up yet, and queues the dimension in WAITING. reload()
 * queues a dimension in both WAITING and FORCED, so it is rebuilt even if already set up. At the
 * start of each render tick, setUpWaiting drains the queue and rebuilds each world with the client
 * switched to it.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.render;

import com.lorrato.abyssalascentcore.mixins.compat.immptl.ClientWorldLoaderInvoker;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.render.context_management.WorldRenderInfo;

/// Rebuilds the renderers of portal-visible worlds that are not set up yet, at the start of a
/// render tick and outside of portal rendering.
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class UnbuiltPortalWorlds {

    /**
     * Insertion-ordered and free of duplicates, so a dimension queued many times is rebuilt once
     * per drain, in the order it was first queued.
     */
    private static final Set<ResourceKey<Level>> WAITING = new LinkedHashSet<>();
    private static final Set<ResourceKey<Level>> FORCED = new LinkedHashSet<>();

    private UnbuiltPortalWorlds() {
    }

    /// Queues a full rebuild of this dimension's renderer, even if it is already set up.
    public static void reload(ResourceKey<Level> dimension) {
        FORCED.add(dimension);
        WAITING.add(dimension);
    }

    /// True when the world's renderer is not set up yet, so the caller should not draw it; the world
    /// is queued to be rebuilt on the next render tick.
    public static boolean skip(ClientLevel world) {
        if (world == null) {
            return false;
        }
        LevelRenderer renderer = ClientWorldLoader.worldRendererMap.get(world.m_46472_());
        // A dimension with no renderer in the map is neither skipped nor queued.
        if (renderer != null && renderer.m_173015_() == null) {
            WAITING.add(world.m_46472_());
            return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        setUpWaiting();
    }

    /// Rebuilds every queued world, but only while no portal is rendering and no world is being
    /// switched or created.
    private static void setUpWaiting() {
        if (WAITING.isEmpty() || WorldRenderInfo.isRendering()
                || ClientWorldLoader.getIsWorldSwitched()
                || ClientWorldLoader.getIsCreatingClientWorld()
                || Minecraft.m_91087_().f_91073_ == null) {
            return;
        }
        // Copying and clearing before the loop means dimensions queued during a rebuild wait for
        // the next tick instead of changing this loop.
        List<ResourceKey<Level>> waiting = new ArrayList<>(WAITING);
        WAITING.clear();
        for (ResourceKey<Level> dimension : waiting) {
            ClientLevel world = ClientWorldLoader.getOptionalWorld(dimension);
            LevelRenderer renderer = ClientWorldLoader.worldRendererMap.get(dimension);
            // Removing the forced mark here clears it even when the entry is skipped below, so a
            // forced dimension whose world or renderer is missing is not retried.
            boolean forced = FORCED.remove(dimension);
            if (world == null || renderer == null || renderer.m_173015_() != null && !forced) {
                continue;
            }
            // The reloading-others flag is set for the rebuild and restored to its prior value in
            // finally, even if the rebuild throws.
            boolean was = ClientWorldLoaderInvoker.aacore$isReloadingOthers();
            ClientWorldLoaderInvoker.aacore$setReloadingOthers(true);
            try {
                ClientWorldLoader.withSwitchedWorld(world, () -> Minecraft.m_91087_().f_91060_.m_109818_());
            } finally {
                ClientWorldLoaderInvoker.aacore$setReloadingOthers(was);
            }
        }
    }
}
