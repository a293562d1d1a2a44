/*
 * Relays named quest events from game code to a single replaceable listener: happened forwards the
 * player and the event id to whatever listen last installed. The default listener does nothing, so
 * events sent before listen are dropped, and volatile makes a newly set listener visible across
 * threads.
 */
package com.lorrato.abyssalascentcore.pack.rules;

import java.util.function.BiConsumer;

import net.minecraft.server.level.ServerPlayer;

public final class QuestHooks {

    public static final String ATTEMPT_SUMMON_LEVIATHAN = "attempt_summon_leviathan";
    public static final String DINOPEDIA_RECORDED = "dinopedia_recorded";
    public static final String RESPIRATOR_WORKING = "respirator_working";
    public static final String BREATHE_OXYGEN_TANK = "breathe_oxygen_tank";
    public static final String QUARRY_REACHES_DIMENSION = "quarry_reaches_dimension";
    public static final double RESPIRATOR_NEAR = 16.0;

    private static volatile BiConsumer<ServerPlayer, String> listener = (player, event) -> {
    };

    private QuestHooks() {
    }

    public static void listen(BiConsumer<ServerPlayer, String> to) {
        listener = to;
    }

    public static void happened(ServerPlayer player, String event) {
        listener.accept(player, event);
    }
}
