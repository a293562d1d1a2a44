/*
 * At the end of each server level tick whose game time is a multiple of the configured interval,
 * this gathers the hullbreakers within a box around each eligible player and sends that list
 * through AbyssalNetwork. A player is eligible if their UUID is in WATCHING, which watch fills and
 * logout empties. Alternatively, in the Abyssal Sea level, a config switch makes every player
 * eligible. WATCHING is a concurrent key set, so adds and removes need no outside locking.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.network.AbyssalNetwork;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Periodically sends players the hullbreakers within range of them.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerRadar {
    /**
     * Applied on every side of an axis-aligned box around the player's block, so the search covers
     * a cube rather than a sphere.
     */
    private static final double RANGE = 256.0;

    /** Players who asked for radar updates. In the Abyssal Sea the config can send to everyone. */
    private static final Set<UUID> WATCHING = ConcurrentHashMap.newKeySet();

    private HullbreakerRadar() {}

    /**
     * Repeating on or off has no further effect, since adding to or removing from the set is
     * idempotent.
     */
    public static void watch(ServerPlayer player, boolean on) {
        if (on) WATCHING.add(player.m_20148_());
        else WATCHING.remove(player.m_20148_());
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out drops the request, so a returning player must ask again.
        WATCHING.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase is handled, so each level is scanned at most once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        // For example, with an interval of 20 the scan runs at game times 0, 20, 40 and so on.
        if (level.m_46467_() % PerformanceConfig.hullbreakerRadarTicks() != 0) return;

        boolean everywhere = level.m_46472_().equals(PackLevels.ABYSSAL_SEA)
                && PerformanceConfig.hullbreakerRadarForAll();
        // With no broadcast and no watchers there is nothing to send, so the registry lookup and
        // the player loop are skipped.
        if (!everywhere && WATCHING.isEmpty()) return;

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(HullbreakerSize.HULLBREAKER);
        // The reverse key check makes sure the lookup returned the hullbreaker type itself and not
        // a fallback. Without it, the scan could send some other entity type.
        if (type == null || !HullbreakerSize.HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) return;

        for (ServerPlayer player : level.m_6907_()) {
            if (!everywhere && !WATCHING.contains(player.m_20148_())) continue;
            List<? extends Entity> near = level.m_142425_(type,
                    new AABB(player.m_20183_()).m_82400_(RANGE),
                    e -> e.m_6084_() && !(e instanceof PartEntity<?>));
            // This is called even when near is empty.
            AbyssalNetwork.sendHullbreakerRadar(player, near);
        }
    }
}
