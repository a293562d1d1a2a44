/*
 * Makes the Immersive Portals global portals match the dimension stack declared in StackRegistry.
 * sync keeps only layers whose dimension exists, builds the expected top run of joined layers and
 * compares it with DimensionStack.compute. Only on a mismatch does it strip every vertical
 * connecting portal from all levels and connect each joined neighbour pair. entry turns a layer
 * into the DimStackEntry those connections are built from.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackEntry;
import qouteall.imm_ptl.peripheral.dim_stack.DimStackInfo;

/**
 * The dimension stack as a set of Immersive Portals vertical connecting portals.
 *
 * <p>The portals are rebuilt only when the stack found in the world differs from what the
 * registry asks for.
 */
public final class StackPortals {

    private static final Logger LOGGER = LogUtils.getLogger();

    private StackPortals() {}

    /** Bring the world's dimension stack to what the registry asks for and connect the portals
     *  that need to be there. Safe to rerun: when nothing changed, nothing is rebuilt. */
    public static void sync(MinecraftServer server) {
        List<StackRegistry.Layer> layers = new ArrayList<>();
        for (StackRegistry.Layer layer : StackRegistry.layers(server)) {
            if (server.m_129880_(key(layer)) != null) {
                layers.add(layer);
            } else {
                // A layer whose dimension does not exist in this world is left out.
                LOGGER.warn("Dimension stack: {} is not a dimension of this world, left out",
                        layer.dimension());
            }
        }
        // With fewer than two usable layers existing portals are left as they are, not removed.
        if (layers.size() < 2) return;

        List<DimensionStack.Entry> wanted = expected(server, layers);
        List<DimensionStack.Entry> current = DimensionStack.compute(server);
        // Only the top run of joined layers is compared, so a change below the first closed join
        // leaves the portals as they are.
        if (current.equals(wanted)) return;

        LOGGER.info("Dimension stack: portals {} made to match the registry {}", current, wanted);
        // Remove only the vertical connecting portals; other global portals stay.
        for (ServerLevel level : server.m_129785_()) {
            GlobalPortalStorage storage = GlobalPortalStorage.get(level);
            // onDataChanged is called only for levels that actually lost a portal.
            if (storage.data.removeIf(portal -> portal instanceof VerticalConnectingPortal)) {
                storage.onDataChanged();
            }
        }
        // Connect each pair of joined neighbours.
        List<DimStackEntry> entries = new ArrayList<>();
        for (StackRegistry.Layer layer : layers) entries.add(entry(layer));
        // Connections are made for every open join in the list, including joins below the first
        // closed one.
        for (int i = 0; i + 1 < layers.size(); i++) {
            if (StackRegistry.joined(layers, i)) {
                DimStackInfo.createConnectionBetween(entries.get(i), entries.get(i + 1), false);
            }
        }
        // DimensionStack is told the portals changed once they are all rebuilt.
        DimensionStack.invalidate();
    }

    /** The stack the registry asks for, from the top down to the first join that is not open,
     *  as entries to compare with {@link DimensionStack#compute}; empty when fewer than two
     *  layers are in it. */
    private static List<DimensionStack.Entry> expected(MinecraftServer server,
            List<StackRegistry.Layer> layers) {
        List<DimensionStack.Entry> entries = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            StackRegistry.Layer layer = layers.get(i);
            ServerLevel level = server.m_129880_(key(layer));
            // A layer joined to the next one ends at its bottomY when set; otherwise it reaches
            // the world bottom.
            int min = StackRegistry.joined(layers, i)
                    ? layer.bottomY().orElse(level.m_141937_()) : level.m_141937_();
            // joined(layers, -1) is false, so the first layer always takes the height from the
            // dimension type added to its bottom.
            int max = StackRegistry.joined(layers, i - 1)
                    ? layer.topY().orElse(level.m_151558_())
                    : level.m_141937_() + level.m_6042_().f_156648_();
            entries.add(new DimensionStack.Entry(layer.dimension(), min, max));
            // The layer ending the run is included before stopping. Example: joins 0–1 open and
            // 1–2 closed give entries for layers 0 and 1 only.
            if (!StackRegistry.joined(layers, i)) break;
        }
        // If the first join is closed only one entry exists and the result is empty, which matches
        // a world with no vertical portals.
        return entries.size() > 1 ? entries : List.of();
    }

    private static DimStackEntry entry(StackRegistry.Layer layer) {
        DimStackEntry entry = new DimStackEntry(key(layer));
        // Portals join layers at scale 1 with no flip or rotation.
        entry.scale = 1;
        entry.flipped = false;
        entry.horizontalRotation = 0;
        entry.topY = layer.topY().orElse(null);
        entry.bottomY = layer.bottomY().orElse(null);
        // Only the shared seal is passed on here; topSeal and bottomSeal are not used.
        entry.bedrockReplacementStr = layer.seal().toString();
        // A layer may leave either side unconnected.
        entry.connectsPrevious = layer.connectsAbove();
        // Together with connectsPrevious, a layer can refuse a join even when its neighbour asks
        // for it.
        entry.connectsNext = layer.connectsBelow();
        return entry;
    }

    private static ResourceKey<Level> key(StackRegistry.Layer layer) {
        return ResourceKey.m_135785_(Registries.f_256858_, layer.dimension());
    }
}
