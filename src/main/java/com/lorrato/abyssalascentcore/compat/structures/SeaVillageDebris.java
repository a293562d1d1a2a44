/*
 * Cancels item entities joining a server level near recently placed sea village buildings.
 * building records a zone with its dimension, position and an expiry TICKS after the current game
 * time; onJoin checks each new item against the zones and prunes expired ones as it goes.
 */
package com.lorrato.abyssalascentcore.compat.structures;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps item entities from spawning around a sea village building for a short
 * while after it is placed.
 *
 * <p>Zones rather than a flag, because each building carries its own place
 * and expiry.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SeaVillageDebris {

    /** How long, in ticks, a zone keeps dropping items. */
    private static final int TICKS = 60;

    /** How far from a zone's centre items are dropped. */
    private static final int REACH = 32;

    /**
     * Copy-on-write so onJoin can remove expired zones while iterating and building can add from
     * another thread.
     */
    private static final List<Zone> ZONES = new CopyOnWriteArrayList<>();

    private SeaVillageDebris() {
    }

    /** Starts suppressing item drops around a building. */
    public static void building(Level level, BlockPos pos) {
        ZONES.add(new Zone(level.m_46472_(), pos.m_7949_(), level.m_46467_() + TICKS));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (ZONES.isEmpty() || event.getLevel().f_46443_
                || !(event.getEntity() instanceof ItemEntity item)) {
            return;
        }
        long now = event.getLevel().m_46467_();
        for (Zone zone : ZONES) {
            // Expired zones are dropped only here, when an item joins. Example: a zone placed at
            // game time 1000 lasts until 1060; an item at 1060 is still blocked, one at 1061
            // removes the zone.
            if (now > zone.until()) {
                ZONES.remove(zone);
            } else if (zone.level() == event.getLevel().m_46472_()
                    && zone.centre().m_203195_(item.m_20182_(), REACH)) {
                event.setCanceled(true);
                return;
            }
        }
    }

    private record Zone(ResourceKey<Level> level, BlockPos centre, long until) {
    }
}
