/*
 * Sends a distant call sound from hullbreakers to nearby players. Every 20 ticks, each server
 * level finds the living hullbreakers around its players and keeps a due time for each in NEXT.
 * When an entry falls due, it calls to players within 150 and reschedules through wait. Joining
 * hullbreakers call at once without touching NEXT, and callAllTo sends every one in a level to a
 * single player.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import com.lorrato.abyssalascentcore.network.AbyssalNetwork;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerCalls {

    private static final ResourceLocation CALL =
            new ResourceLocation("aquamirae", "entity.captain_cornelia.death");
    private static final float VOLUME = 0.5F;
    private static final float PITCH = 0.2F;
    private static final double NEAREST = 0.0D;
    private static final double FURTHEST = 150.0D;
    private static final int SHORTEST_SECONDS = 20;
    private static final int LONGEST_SECONDS = SHORTEST_SECONDS + 30;
    private static final int EACH_MORE_SECONDS = 10;
    /**
     * Due times in level ticks, keyed by entity; weak keys let an entity held nowhere else drop
     * out, and all levels share this one map.
     */
    private static final Map<Entity, Long> NEXT =
            Collections.synchronizedMap(new WeakHashMap<>());

    private HullbreakerCalls() {
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs at the end of a server level tick whose time is a multiple of 20, and only with
        // players present, so a due call may play up to 19 ticks late.
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)
                || level.m_46467_() % 20L != 0L
                || level.m_6907_().isEmpty()) {
            return;
        }
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(HullbreakerSize.HULLBREAKER);
        // Comparing the key back against the id confirms the lookup returned that exact entry, so
        // nothing runs when the id is not registered.
        if (type == null
                || !HullbreakerSize.HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) {
            return;
        }
        long now = level.m_46467_();

        // A set, so a hullbreaker near several players is handled once; the search is a 150 block
        // cube, wider than the distance check below.
        Set<Entity> hullbreakers = new HashSet<>();
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_()) {
                hullbreakers.addAll(level.m_142425_(type,
                        new AABB(player.m_20183_()).m_82400_(FURTHEST), Entity::m_6084_));
            }
        }
        // Only forget hullbreakers of this level; other levels keep their own schedules.
        NEXT.keySet().removeIf(kept -> kept.m_9236_() == level && !hullbreakers.contains(kept));

        for (Entity hullbreaker : hullbreakers) {
            List<ServerPlayer> hearing = new ArrayList<>();
            for (ServerPlayer player : level.m_6907_()) {
                if (player.m_5833_()) {
                    continue;
                }
                double distance = hullbreaker.m_20182_().m_82554_(player.m_146892_());
                // A hullbreaker in a corner of the cube can be about 260 away and be heard by no
                // one; NEAREST of 0 never excludes anyone.
                if (distance >= NEAREST && distance <= FURTHEST) {
                    hearing.add(player);
                }
            }

            if (hearing.isEmpty()) {
                NEXT.remove(hullbreaker);
                continue;
            }
            Long next = NEXT.get(hullbreaker);
            if (next != null && now < next) {
                continue;
            }
            // The first sighting only schedules; the call itself comes on a later pass.
            if (next != null) {
                for (ServerPlayer player : hearing) {
                    AbyssalNetwork.sendDistantCall(player, hullbreaker, CALL, VOLUME, PITCH);
                }
            }
            // Runs both after a call and on a first sighting; with two others near and a random
            // draw of 7, the next call is 20 + 7 + 20 = 47 seconds, 940 ticks, ahead.
            NEXT.put(hullbreaker, now + wait(level, hullbreaker, type));
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        Entity hullbreaker = event.getEntity();
        if (!HullbreakerSize.is(hullbreaker)) {
            return;
        }
        // A squared limit to match m_20280_, so a player at exactly 150 still hears it.
        double furthestSq = FURTHEST * FURTHEST;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_5833_() && !(hullbreaker.m_20280_(player) > furthestSq)) {
                AbyssalNetwork.sendDistantCall(player, hullbreaker, CALL, VOLUME, PITCH);
            }
        }
    }

    /**
     * Ignores distance and the schedule, sending one call per living hullbreaker in the player's
     * level to that player alone; returns the count, or 0 when the type is not registered.
     */
    public static int callAllTo(ServerPlayer player) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(HullbreakerSize.HULLBREAKER);
        if (type == null
                || !HullbreakerSize.HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) {
            return 0;
        }
        int count = 0;
        for (Entity hullbreaker : player.m_284548_().m_143280_(type, entity -> entity.m_6084_())) {
            AbyssalNetwork.sendDistantCall(player, hullbreaker, CALL, VOLUME, PITCH);
            count++;
        }
        return count;
    }

    // Ticks until the next call: a random wait, longer for each other hullbreaker nearby.
    private static long wait(ServerLevel level, Entity hullbreaker, EntityType<?> type) {
        // A squared limit, so others are counted only inside a 150 block sphere within the cube
        // search.
        double furthestSq = FURTHEST * FURTHEST;
        int others = level.m_142425_(type, hullbreaker.m_20191_().m_82400_(FURTHEST),
                other -> other != hullbreaker && other.m_6084_()
                        && other.m_20280_(hullbreaker) <= furthestSq).size();
        int seconds = SHORTEST_SECONDS + level.f_46441_.m_188503_(LONGEST_SECONDS - SHORTEST_SECONDS + 1)
                + EACH_MORE_SECONDS * others;
        return seconds * 20L;
    }
}
