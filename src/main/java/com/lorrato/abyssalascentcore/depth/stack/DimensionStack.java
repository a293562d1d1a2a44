/*
 * The vertical stack of dimensions as Immersive Portals' vertical connecting portals make it. A
 * floor portal in one level leads down to the ceiling of the next, so the stack is read by
 * starting at a level that has a floor portal but no ceiling portal and following the floor
 * portals down until a level has none (or one already in the list comes round again). Each entry
 * holds the y-range the layer occupies: from its floor portal (or the world bottom) up to its
 * ceiling portal (or the world top). The server's stack is worked out once and kept until
 * invalidate is called or another server asks; the client's is worked out from the global portals
 * of the client levels on each call. An empty list, or one entry, means there is no stack.
 */
package com.lorrato.abyssalascentcore.depth.stack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.portal.Portal;
import qouteall.imm_ptl.core.portal.global_portals.GlobalPortalStorage;
import qouteall.imm_ptl.core.portal.global_portals.VerticalConnectingPortal;

/**
 * The dimensions joined top to bottom by vertical portals, top first: index i + 1 is the layer
 * below index i.
 */
public final class DimensionStack {

    /** The server's stack and the server it was worked out for; null until asked. */
    private static volatile Cached cached;

    private DimensionStack() {}

    /** One layer: its dimension and the y-range it occupies, minY inclusive, maxY exclusive. */
    public record Entry(ResourceLocation dimension, int minY, int maxY) {
        public int height() {
            return maxY - minY;
        }
    }

    /** The stack the given level belongs to, top first; the client's stack for a client level. */
    public static List<Entry> stackFor(Level level) {
        if (level == null) return List.of();
        if (level.m_5776_()) return clientStack();
        MinecraftServer server = level.m_7654_();
        if (server == null) return List.of();
        Cached known = cached;
        if (known == null || known.server() != server) {
            known = new Cached(server, compute(server));
            cached = known;
        }
        return known.stack();
    }

    /** The top run of the stack the server's current vertical portals make; empty when none. */
    public static List<Entry> compute(MinecraftServer server) {
        if (!ModList.get().isLoaded("imm_ptl_core")) return List.of();
        List<Level> levels = new ArrayList<>();
        for (ServerLevel level : server.m_129785_()) levels.add(level);
        return build(levels);
    }

    /** Forgets the server's stack, so the next stackFor works it out again. */
    public static void invalidate() {
        cached = null;
    }

    /** A dimension id, read as the packet wrote it with writeResourceLocation. */
    public static ResourceLocation readId(FriendlyByteBuf buf) {
        return buf.m_130281_();
    }

    /** The stack made by the global portals the client holds, top first. */
    public static List<Entry> clientStack() {
        if (!ModList.get().isLoaded("imm_ptl_core")) return List.of();
        return build(new ArrayList<>(ClientWorldLoader.getClientWorlds()));
    }

    /**
     * How far y in the given dimension lies below the top of the stack, counting the full height
     * of every layer above it; NaN when the dimension is not in the stack.
     */
    public static double distanceFromTop(List<Entry> stack, ResourceLocation dimension, double y) {
        double above = 0;
        for (Entry entry : stack) {
            if (entry.dimension().equals(dimension)) {
                return above + (entry.maxY() - y);
            }
            above += entry.height();
        }
        return Double.NaN;
    }

    private record Cached(MinecraftServer server, List<Entry> stack) {}

    private static List<Entry> build(List<Level> levels) {
        Level top = null;
        for (Level level : levels) {
            if (floor(level) != null && ceiling(level) == null) {
                top = level;
                break;
            }
        }
        if (top == null) return List.of();

        List<Entry> stack = new ArrayList<>();
        Set<ResourceLocation> seen = new HashSet<>();
        Level level = top;
        while (level != null && seen.add(level.m_46472_().m_135782_())) {
            Portal down = floor(level);
            Portal up = ceiling(level);
            int min = down != null ? (int) Math.round(down.getOriginPos().f_82480_) : level.m_141937_();
            int max = up != null ? (int) Math.round(up.getOriginPos().f_82480_) : level.m_151558_();
            stack.add(new Entry(level.m_46472_().m_135782_(), min, max));
            level = down == null ? null : find(levels, down);
        }
        return stack.size() > 1 ? List.copyOf(stack) : List.of();
    }

    private static Level find(List<Level> levels, Portal portal) {
        for (Level level : levels) {
            if (level.m_46472_().equals(portal.getDestDim())) return level;
        }
        return null;
    }

    /** The level's floor portal, the one leading down: its front faces up. */
    private static Portal floor(Level level) {
        return vertical(level, true);
    }

    /** The level's ceiling portal, the one leading up: its front faces down. */
    private static Portal ceiling(Level level) {
        return vertical(level, false);
    }

    private static Portal vertical(Level level, boolean down) {
        for (Portal portal : GlobalPortalStorage.getGlobalPortals(level)) {
            if (portal instanceof VerticalConnectingPortal && portal.getDestDim() != null
                    && (portal.getNormal().f_82480_ > 0) == down) {
                return portal;
            }
        }
        return null;
    }
}
