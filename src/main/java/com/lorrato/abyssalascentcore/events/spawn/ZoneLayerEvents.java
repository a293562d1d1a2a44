/*
 * Ties ZoneLayers into two server events. At the end of each tick of the
 * PackLevels.RADMAGSTORIC_ZONE level it updates ZoneLayers and then ticks ZoneLayerBackfill. On
 * every finalized spawn in a level where ZoneLayers applies, it records stats in ZoneLayerStats.
 * It may also cancel natural modded water spawns through a density cap, or chunk generation spawns
 * of modded mobs through the layers' verdict, both gated by PerformanceConfig.
 */
package com.lorrato.abyssalascentcore.events.spawn;

import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayerBackfill;
import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayerStats;
import com.lorrato.abyssalascentcore.compat.performance.layers.ZoneLayers;
import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.util.PackLevels;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Applies the zone layers to the Radmagstoric zone:
    updates the layers each tick, records the layer of new spawns,
    caps dense water spawns of modded mobs, and lets the layers refuse
    modded mobs placed during chunk generation**/
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class ZoneLayerEvents {

    private ZoneLayerEvents() {}

    /** updates the zone layers and their backfill at the end of each Radmagstoric zone tick**/
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase goes on, so the work runs once per tick rather than once per phase.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        if (level.m_46472_() != PackLevels.RADMAGSTORIC_ZONE || !ZoneLayers.applies(level)) return;
        ZoneLayers.update(level);
        ZoneLayerBackfill.tick(level);
    }

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        ServerLevel level = event.getLevel().m_6018_();
        if (!ZoneLayers.applies(level)) return;

        // records the spawn type and the layer at the spawn spot
        ZoneLayerStats.source(event.getSpawnType().name(),
                ZoneLayers.layerAt(event.getLevel(),
                        BlockPos.m_274561_(event.getX(), event.getY(), event.getZ())));

        // The source is recorded for every spawn type, including spawns cancelled below. The
        // natural layer count uses the entity's m_20183_ position through layerOf, not the event
        // coordinates that layerAt uses above.
        if (event.getSpawnType() == MobSpawnType.NATURAL) {
            if (tooCrowdedInWater(event, level)) return; // already cancelled, does not count
            ZoneLayerStats.spawned(ZoneLayers.layerOf(level, event.getEntity().m_20183_()));
        } else if (event.getSpawnType() == MobSpawnType.CHUNK_GENERATION) {
            // Other spawn types get only the source record.
            refuseUnseenLayer(event, level);
        }
    }

    /** Cancels the spawn of a modded water mob when at least the configured cap
     *  of the same type are already within 24 blocks; a cap of 0 or less turns this off.
     *  Returns whether the spawn was refused.**/
    private static boolean tooCrowdedInWater(MobSpawnEvent.FinalizeSpawn event, ServerLevel level) {
        // Example: with a cap of 3, a modded WATER_CREATURE spawn is cancelled when m_142425_
        // finds 3 or more entities of its exact type in the box; with 2 found it goes ahead.
        int cap = PerformanceConfig.zoneWaterDensityCap();
        MobCategory category = event.getEntity().m_6095_().m_20674_();
        if (cap <= 0 || (category != MobCategory.WATER_AMBIENT
                && category != MobCategory.WATER_CREATURE
                && category != MobCategory.UNDERGROUND_WATER_CREATURE)) return false;
        if ("minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_()).m_135827_()))
            return false; // vanilla mobs are not capped here

        // The box is the entity's m_20191_ box grown by m_82400_(24.0), and the filter e -> true
        // keeps every entity of that type.
        AABB around = event.getEntity().m_20191_().m_82400_(24.0);
        boolean crowded = level.m_142425_(event.getEntity().m_6095_(), around, e -> true).size() >= cap;
        if (crowded) {
            event.setSpawnCancelled(true);
            // Only cancelled spawns reach crowded(), so each refusal is counted once.
            ZoneLayerStats.crowded();
        }
        return crowded;
    }

    /**
     *  lets the zone layers decide whether a modded mob placed during chunk generation is kept**/
    private static void refuseUnseenLayer(MobSpawnEvent.FinalizeSpawn event, ServerLevel level) {
        // With zoneLayerGenerationSpawns off, chunk generation spawns are neither judged nor
        // counted.
        if (!PerformanceConfig.zoneLayerGenerationSpawns()) return;
        if ("minecraft".equals(BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_()).m_135827_()))
            return; // vanilla mobs are left alone
        boolean kept = ZoneLayers.allowsGenerated(level, event.getLevel(),
                BlockPos.m_274561_(event.getX(), event.getY(), event.getZ()));
        // Both outcomes are recorded before any cancel, so kept and refused spawns both show in
        // ZoneLayerStats.
        ZoneLayerStats.generated(kept);
        if (!kept) event.setSpawnCancelled(true);
    }
}
