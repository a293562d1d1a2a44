/*
 * Every CHECK_TICKS server ticks, sets the deep sea level's view distance to the highest render
 * limit among its players, capped by the server's own. Its simulation distance is set to the
 * general limit, also capped by the server's. A general limit of zero or less leaves the level
 * untouched. restore puts both distances back to the server's values.
 */
package com.lorrato.abyssalascentcore.depth.discovery;

import com.lorrato.abyssalascentcore.debug.DeepSeaRenderLimits;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Caps the deep sea's view and simulation distance to the render limits.
 *
 * <p>The view distance follows the largest limit among the players in the sea, never above the
 * server's own; the simulation distance follows the general limit.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class DeepSeaDistance {

    /**
     * At the nominal 20 ticks per second, this checks about once a second.
     */
    private static final int CHECK_TICKS = 20;

    private DeepSeaDistance() {}

    public static boolean isDeepSea(ResourceKey<Level> dimension) {
        return PackLevels.ABYSSAL_SEA.equals(dimension);
    }

    /**
     * Puts the deep sea's view and simulation distance back to the server's own.
     */
    public static void restore(MinecraftServer server) {
        ServerLevel level = server.m_129880_(PackLevels.ABYSSAL_SEA);
        if (level != null) {
            level.m_7726_().m_8354_(server.m_6846_().m_11312_());
            level.m_7726_().m_184026_(server.m_6846_().m_184213_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the end phase of every twentieth tick runs, for example ticks 20, 40 and 60.
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % CHECK_TICKS != 0) {
            return;
        }
        int limit = DeepSeaRenderLimits.distance();
        // A non-positive general limit turns the cap off. Nothing is restored here, so the last
        // values set stay in place.
        if (limit <= 0) {
            return;
        }
        ServerLevel level = event.getServer().m_129880_(PackLevels.ABYSSAL_SEA);
        if (level == null) {
            return;
        }
        // Starts from the general limit and can only rise, so a player limit below it has no
        // effect. With a general limit of 6 and players at 4 and 10, the result is 10; capped by a
        // server view distance of 8, it becomes 8.
        for (ServerPlayer player : level.m_6907_()) {
            limit = Math.max(limit, DeepSeaRenderLimits.distance(player));
        }
        int view = Math.min(event.getServer().m_6846_().m_11312_(), limit);
        // Per-player limits are ignored here; simulation follows the general limit alone.
        int simulation = Math.min(event.getServer().m_6846_().m_184213_(), DeepSeaRenderLimits.distance());
        level.m_7726_().m_8354_(view);
        level.m_7726_().m_184026_(simulation);
    }
}
