/*
 * Keeps a tally, per level, of Alex's Caves moving-block entities, driven by Forge join and leave
 * events, so that none can answer cheaply. An entity counts when its registry namespace is
 * alexscaves and some class in its hierarchy has the simple name held in CLASS. A join increments
 * the level's counter, creating it on first use, and a leave decrements it.
 */
package com.lorrato.abyssalascentcore.compat.alexscaves;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Counts Alex's Caves' moving-block entities per level.
 *
 * <p>This never links to Alex's Caves: the moving-block classes are matched by
 * simple name, walking up the entity's class hierarchy.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class MovingBlockCount {

    private static final String MOD = "alexscaves";

    private static final String CLASS = "AbstractMovingBlockEntity";

    /* Weak keys, so unloading a level frees its count. */
    private static final Map<Level, AtomicInteger> COUNTS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private MovingBlockCount() {}

    private static boolean isMovingBlock(Entity entity) {
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // The namespace check runs first, so the reflective class walk only happens for that mod's
        // entities. An unregistered type gives a null key and is rejected.
        if (key == null || !MOD.equals(key.m_135827_())) return false;
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getSimpleName().equals(CLASS)) return true;
        }
        return false;
    }

    /** True when this level holds no moving-block entities at all. */
    public static boolean none(Level level) {
        AtomicInteger count = COUNTS.get(level);
        // A level that was never seen reports none, and so does one whose count has dropped to
        // zero or below.
        return count == null || count.get() <= 0;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (isMovingBlock(event.getEntity())) {
            // computeIfAbsent on the synchronized map creates the counter under the map's lock,
            // and the AtomicInteger keeps concurrent increments from being lost.
            COUNTS.computeIfAbsent(event.getLevel(), l -> new AtomicInteger()).incrementAndGet();
        }
    }

    @SubscribeEvent
    public static void onLeave(EntityLeaveLevelEvent event) {
        if (isMovingBlock(event.getEntity())) {
            AtomicInteger count = COUNTS.get(event.getLevel());
            // A leave for a level with no counter is ignored rather than creating one.
            if (count != null) count.decrementAndGet();
        }
    }
}
