/*
 * Watches how fast each player moves up or down. At the end of every server player tick the
 * height moved since the last tick is kept per player; isFastVertical tells whether that is at
 * least StackPreloadConfig.fastVerticalSpeed, so a player falling (or flying) quickly through the
 * stack gets the dimension ahead loaded whole rather than trimmed. A player who logs out is
 * forgotten.
 */
package com.lorrato.abyssalascentcore.events.stack;

import com.lorrato.abyssalascentcore.config.stack.StackPreloadConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Vertical speed of each player, for loading ahead of a fast fall.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class StackPreloadEvents {

    /** Per player: the height at the last tick and the height moved in that tick. */
    private static final Map<UUID, double[]> MOTION = new ConcurrentHashMap<>();

    private StackPreloadEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        double y = player.m_20186_();
        double[] motion = MOTION.get(player.m_20148_());
        if (motion == null) {
            MOTION.put(player.m_20148_(), new double[] { y, 0 });
        } else {
            motion[1] = Math.abs(y - motion[0]);
            motion[0] = y;
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        MOTION.remove(event.getEntity().m_20148_());
    }

    /** Whether the player moved up or down at least the configured speed in the last tick. */
    public static boolean isFastVertical(ServerPlayer player) {
        double[] motion = MOTION.get(player.m_20148_());
        return motion != null && motion[1] >= StackPreloadConfig.fastVerticalSpeed();
    }
}
