/*
 * Every ten ticks, a Kujira inside a mine records its position as home in a weak map. A Kujira
 * with a home drops targets that are outside any mine, and once outside itself it is sent back
 * home. mayChase reads the same map and is also used by BakeKujiraAggression, so both classes
 * agree on what a bound Kujira may target.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import com.lorrato.abyssalascentcore.worldgen.mine.MineBounds;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Keeps a Bake Kujira that has been inside a mine from chasing or wandering out of it.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BakeKujiraMineBound {

    // Ticks between checks
    private static final int CHECK_EVERY = 10;

    // Speed at which a Kujira swims back home
    private static final double RETURN_SPEED = 1.2;

    // Last position inside a mine for each Kujira
    private static final Map<Mob, BlockPos> HOME =
            Collections.synchronizedMap(new WeakHashMap<>());

    private BakeKujiraMineBound() {}

    /**
     * Drops targets outside the mine and sends a Kujira that left it back home.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob k) || !(k.m_9236_() instanceof ServerLevel level)) return;
        if (k.f_19797_ % CHECK_EVERY != 0 || !BakeKujiraSize.is(k)) return;

        // Mobs without AI are left alone.
        if (k.m_21525_()) return;

        BlockPos at = k.m_20183_();
        boolean inside = MineBounds.inMine(level, at);

        // Remember the latest position inside the mine.
        if (inside) HOME.put(k, at.m_7949_());

        BlockPos home = HOME.get(k);
        // No home means the Kujira has never been seen inside a mine, so it is left free. Homes
        // are never removed here, so once bound, a Kujira stays bound.
        if (home == null) return;

        // Drop a target outside the mine; once outside itself, drop any target and head home.
        LivingEntity prey = k.m_5448_();
        if (prey != null && !mayChase(k, prey)) letGo(k);

        if (!inside) {
            letGo(k);
            // Reissued on each check while outside, steering to the centre of the home block at
            // RETURN_SPEED.
            k.m_21573_().m_26519_(
                    home.m_123341_() + 0.5, home.m_123342_() + 0.5, home.m_123343_() + 0.5, RETURN_SPEED);
        }
    }

    /**
     * Whether a Bake Kujira may go for the given target. One with a home in a mine may only go for targets
     * inside a mine; any other may go for anything.
     */
    public static boolean mayChase(Mob k, Entity target) {
        // The conditions are tried in order: a null target, an unbound Kujira or a non-server
        // level each allow the chase. Otherwise the target's block must be inside a mine.
        return target == null
                || !HOME.containsKey(k)
                || !(k.m_9236_() instanceof ServerLevel level)
                || MineBounds.inMine(level, target.m_20183_());
    }

    /**
     * Drops its target and, for a neutral mob, its anger.
     */
    private static void letGo(Mob k) {
        // Does nothing when there is no target, so the outside branch clears anger only while a
        // target is set.
        if (k.m_5448_() != null) {
            k.m_6710_(null);
            if (k instanceof NeutralMob nm) nm.m_21662_();
        }
    }
}
