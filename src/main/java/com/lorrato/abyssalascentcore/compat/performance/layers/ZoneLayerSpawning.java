/*
 * Moves natural spawn positions into zone layers that are occupied and keeps empty layers from
 * filling the mob cap. pick chooses a random occupied layer near the spawn column and a random
 * height in its band, and keeps the spot only if it is not rock and lies in an occupied layer;
 * otherwise it moves the spot to the world bottom. countedForCap hides mobs in empty layers from
 * the cap count, and despawnIfEmptyLayer removes such mobs at random unless stayReason gives a
 * reason to keep them.
 */
package com.lorrato.abyssalascentcore.compat.performance.layers;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;

import java.util.stream.StreamSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public final class ZoneLayerSpawning {

    private static final int ABOVE = 6;

    private static final double STAYS_NEAR = 16;

    /**
     * Each mob is checked once every 20 ticks.
     */
    private static final int LOOK_EVERY = 20;

    private ZoneLayerSpawning() {}


    public static BlockPos pick(Level level, LevelChunk chunk,
            BlockPos vanilla) {
        // Where layers do not apply, or in an open cave, the spawn position stays as it was.
        if (!ZoneLayers.applies(level) || ZoneLayers.inOpenCave(level, vanilla)) {
            return vanilla;
        }
        int mask = ZoneLayers.maskNear(vanilla.m_123341_() + 0.5, vanilla.m_123343_() + 0.5);
        if (mask <= 0) {
            ZoneLayerStats.picked(ZoneLayerStats.Outcome.NO_PLAYER);
            return vanilla;
        }
        // Picks evenly among the set bits: mask 0b101 has two bits, and n = 1 gives layer 2.
        int layer = nthOccupied(mask, level.f_46441_.m_188503_(Integer.bitCount(mask)));
        int y = Mth.m_216287_(level.f_46441_, ZoneLayers.FLOOR_MIN[layer] + 1,
                ZoneLayers.FLOOR_MAX[layer] + ABOVE);
        BlockPos pos = new BlockPos(vanilla.m_123341_(), y, vanilla.m_123343_());
        boolean inRock = chunk.m_8055_(pos).m_60796_(chunk, pos);
        // The random height can fall between layers or in a layer nobody occupies, so the layer is
        // looked up again; a rock spot skips that lookup.
        boolean fits = !inRock && isOccupiedPlace(level, pos, mask);
        ZoneLayerStats.picked(fits ? ZoneLayerStats.Outcome.KEPT
                : inRock ? ZoneLayerStats.Outcome.ROCK : ZoneLayerStats.Outcome.EMPTY_LAYER);
        // A rejected pick is moved to the world bottom so the spawn attempt fails
        return fits ? pos : new BlockPos(vanilla.m_123341_(), level.m_141937_(), vanilla.m_123343_());
    }

    public static Iterable<Entity> countedForCap(Iterable<Entity> entities) {
        // With no occupied layers nothing is filtered and the same iterable is returned.
        if (ZoneLayers.occupiedMask() == 0) {
            return entities;
        }
        // A fresh stream is built on every iteration, so each count sees the current layer state.
        return () -> StreamSupport.stream(entities.spliterator(), false)
                .filter(e -> !(e instanceof Mob mob
                        && ZoneLayers.inEmptyLayer(mob)))
                .iterator();
    }

    private static boolean isOccupiedPlace(Level level, BlockPos pos,
            int mask) {
        int layer = ZoneLayers.layerOf(level, pos);
        // A negative layer means the position is in no layer.
        return layer >= 0 && (mask & (1 << layer)) != 0;
    }

    /**
     * Returns 0 if n exceeds the number of set bits in the lower three.
     */
    private static int nthOccupied(int mask, int n) {
        for (int i = 0; i < 3; i++) {
            if ((mask & (1 << i)) != 0 && n-- == 0) {
                return i;
            }
        }
        return 0;
    }


    public static void despawnIfEmptyLayer(Mob mob) {
        Level level = mob.m_9236_();
        int seconds = PerformanceConfig.zoneLayerDespawnSeconds();
        // Adding m_19879_() spreads mobs over different ticks; the cheaper checks come first, and
        // stayReason runs last.
        if (seconds <= 0 || !ZoneLayers.applies(level)
                || (mob.f_19797_ + mob.m_19879_()) % LOOK_EVERY != 0
                || !ZoneLayers.inEmptyLayer(mob) || stayReason(mob) != null) {
            return;
        }
        // One chance in seconds per check; at one check per second, a mob lasts about that many
        // seconds on average.
        if (level.f_46441_.m_188503_(seconds) != 0) {
            return;
        }
        ZoneLayerStats.despawned();
        mob.m_146870_();
    }

    /**
     * Returns the first reason in this order, or null if the mob may be removed; any namespace
     * other than "minecraft" can be removed.
     */
    public static String stayReason(Mob mob) {
        if ("minecraft".equals(BuiltInRegistries.f_256780_
                .m_7981_(mob.m_6095_()).m_135827_())) {
            return "vanilla mob";
        }
        if (mob.m_21532_() || mob.m_8023_()) {
            return "persistent";
        }
        if (mob.m_8077_()) {
            return "named";
        }
        if (mob.m_21523_()) {
            return "leashed";
        }
        if (mob.m_20159_() || mob.m_20160_()) {
            return "ridden / riding";
        }
        if (mob.m_5448_() != null) {
            return "has a target";
        }
        if (isTame(mob)) {
            return "tamed";
        }
        // A non-null result within STAYS_NEAR keeps the mob.
        if (mob.m_9236_().m_45930_(mob, STAYS_NEAR) != null) {
            return "within 16 blocks of a player";
        }
        return null;
    }

    private static boolean isTame(Mob mob) {
        return mob instanceof TamableAnimal animal && animal.m_21824_();
    }
}
