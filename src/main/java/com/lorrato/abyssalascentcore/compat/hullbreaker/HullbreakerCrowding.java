/*
 * Every 100 server ticks, groups each level's players into regions. In any region with more than
 * three living hullbreakers within reach of one of its players, it removes up to two of the
 * furthest eligible ones. Reach is the player list value times 16, and all distances are squared
 * and horizontal.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HullbreakerCrowding {

    private static final ResourceLocation HULLBREAKER =
            new ResourceLocation("alexscaves", "hullbreaker");
    private static final int EVERY = 100;
    private static final int MOST = 3;
    private static final int AT_ONCE = 2;
    private static final double SAFE = 128.0D;

    private HullbreakerCrowding() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || event.getServer().m_129921_() % EVERY != 0) {
            return;
        }
        EntityType<?> type =
                ForgeRegistries.ENTITY_TYPES.getValue(HULLBREAKER);
        if (type == null
                || !HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(type))) {
            return;
        }
        // With a value of 10, reach is 160 blocks.
        double reach = event.getServer().m_6846_().m_11312_() * 16.0D;
        for (ServerLevel level : event.getServer().m_129785_()) {
            List<ServerPlayer> players = level.m_6907_().stream()
                    .filter(player -> !player.m_5833_())
                    .toList();
            // Regions lie more than twice the reach apart, so no hullbreaker can be within reach
            // of players from two regions and be counted twice.
            for (List<ServerPlayer> region : regions(players, reach)) {
                thin(level, type, region, reach);
            }
        }
    }

    // Groups players whose horizontal distance chains together within twice the reach.
    private static List<List<ServerPlayer>> regions(
            List<ServerPlayer> players, double reach) {
        List<List<ServerPlayer>> regions = new ArrayList<>();
        Set<ServerPlayer> placed = new HashSet<>();
        // (2 × reach) squared, to match across; with reach 160, players up to 320 apart join
        // directly, and players further apart join through a chain of others.
        double joined = 2.0D * reach * (2.0D * reach);
        for (ServerPlayer first : players) {
            if (!placed.add(first)) {
                continue;
            }
            List<ServerPlayer> region = new ArrayList<>();
            region.add(first);
            // Indexing by size while appending walks the region breadth-first, so each newly added
            // player is also checked against the rest.
            for (int i = 0; i < region.size(); i++) {
                for (ServerPlayer other : players) {
                    if (!placed.contains(other)
                            && across(region.get(i), other) <= joined) {
                        placed.add(other);
                        region.add(other);
                    }
                }
            }
            regions.add(region);
        }
        return regions;
    }

    // Removes the furthest unnamed, AI-driven hullbreakers while a region has too many.
    private static void thin(ServerLevel level, EntityType<?> type,
                             List<ServerPlayer> region, double reach) {
        double minX = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (ServerPlayer player : region) {
            minX = Math.min(minX, player.m_20185_());
            minZ = Math.min(minZ, player.m_20189_());
            maxX = Math.max(maxX, player.m_20185_());
            maxZ = Math.max(maxZ, player.m_20189_());
        }
        // The box spans the region's players padded by reach, over the level's full height range,
        // so the squared check below is the real limit.
        AABB around = new AABB(minX - reach, level.m_141937_(), minZ - reach,
                maxX + reach, level.m_151558_(), maxZ + reach);
        double reachSq = reach * reach;
        List<? extends Entity> near = level.m_142425_(type, around, candidate ->
                candidate.m_6084_() && nearest(candidate, region) <= reachSq);
        if (near.size() <= MOST) {
            return;
        }
        // Only those farther than 128 from every player qualify, furthest first; when reach is 128
        // or less no hullbreaker can be both near and this far, so none is removed.
        List<? extends Entity> furthest = near.stream()
                .filter(candidate -> !candidate.m_8077_())
                .filter(candidate -> !(candidate instanceof Mob mob) || !mob.m_21532_())
                .filter(candidate -> nearest(candidate, region) > SAFE * SAFE)
                .sorted(Comparator.comparingDouble(
                        (Entity candidate) -> nearest(candidate, region)).reversed())
                .toList();
        int gone = 0;
        for (Entity entity : furthest) {
            // At most two per pass and never below three: with six near and four eligible, two go
            // now and one more goes 100 ticks later.
            if (gone >= AT_ONCE || near.size() - gone <= MOST) {
                return;
            }
            entity.m_146870_();
            gone++;
        }
    }

    /**
     * Returns Double.MAX_VALUE for an empty list; a region always holds at least one player.
     */
    private static double nearest(Entity entity, List<ServerPlayer> region) {
        double best = Double.MAX_VALUE;
        for (ServerPlayer player : region) {
            best = Math.min(best, across(entity, player));
        }
        return best;
    }

    /**
     * Squared distance over X and Z only, so a hullbreaker far below a player still counts as
     * close.
     */
    private static double across(Entity one, Entity two) {
        double dx = one.m_20185_() - two.m_20185_();
        double dz = one.m_20189_() - two.m_20189_();
        return dx * dx + dz * dz;
    }
}
