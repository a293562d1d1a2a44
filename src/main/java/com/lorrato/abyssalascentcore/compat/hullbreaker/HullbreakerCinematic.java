/*
 * Holds one target player's UUID in a volatile static field that start overwrites and stop clears;
 * target resolves it through the server's player list on each call.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class HullbreakerCinematic {

    private static volatile UUID player;

    private HullbreakerCinematic() {
    }

    public static void start(ServerPlayer target) {
        player = target.m_20148_();
    }

    public static void stop() {
        player = null;
    }

    public static boolean active() {
        return player != null;
    }

    /**
     * active stays true after the player leaves; target then returns null, as it also does for a
     * player in another level.
     */
    public static ServerPlayer target(ServerLevel level) {
        UUID id = player;
        if (id == null) {
            return null;
        }
        ServerPlayer found = level.m_7654_().m_6846_().m_11259_(id);
        if (found == null || !found.m_6084_() || found.m_9236_() != level) {
            return null;
        }
        return found;
    }
}
