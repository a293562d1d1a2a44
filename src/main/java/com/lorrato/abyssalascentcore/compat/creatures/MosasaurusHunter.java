/*
 * Makes the fossil mosasaurus hunt only players who pilot an alexscaves submarine, and makes it
 * swim away for a while after bitSubmarine is called for it. onChangeTarget cancels every player
 * target that breaks this rule, using piloting and fleeing. bitSubmarine records a Fleeing entry
 * in the shared FLEEING map and starts a path away at once. onServerTick then drops stale entries
 * and steers the rest again every EVERY ticks until the recorded time passes.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MosasaurusHunter {

    public static final ResourceLocation MOSASAURUS =
            new ResourceLocation("fossil", "mosasaurus");

    private static final
            ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");

    /**
     * 600 counts of the level clock read through m_9236_().m_46467_(); adding this to the current
     * time gives Fleeing.until.
     */
    private static final int FLEE_TICKS = 30 * 20;
    private static final double FLEE_DISTANCE = 32.0D;
    private static final double FLEE_SPEED = 1.8D;

    private static final int EVERY = 20;

    /**
     * Weak keys let a mob's entry disappear once nothing else holds the mob, and the tick handler
     * also removes dead or expired entries.
     */
    private static final Map<Mob, Fleeing> FLEEING =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Counts only END-phase server ticks, because the increment comes after the phase check in
     * onServerTick.
     */
    private static int ticks;

    private MosasaurusHunter() {}

    public static boolean is(Entity entity) {
        return MOSASAURUS.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /**
     * True only when the vehicle is a submarine and the vehicle's m_146895_ is this same entity,
     * so a passenger who does not steer is not counted.
     */
    public static boolean piloting(Entity entity) {
        Entity vehicle = entity.m_20202_();
        return vehicle != null && vehicle.m_146895_() == entity
                && SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_()));
    }

    public static boolean fleeing(Mob mob) {
        Fleeing fleeing = FLEEING.get(mob);
        return fleeing != null && mob.m_9236_().m_46467_() < fleeing.until();
    }

    /**
     * Fleeing lasts FLEE_TICKS from now: at time 1000 the entry's until is 1600, and fleeing(mob)
     * stays true until the clock reaches 1600.
     */
    public static void bitSubmarine(Mob mosasaurus, Entity submarine) {
        FLEEING.put(mosasaurus,
                new Fleeing(mosasaurus.m_9236_().m_46467_() + FLEE_TICKS, submarine));
        mosasaurus.m_6710_(null);
        // The path starts here because the tick handler only steers again every EVERY ticks.
        swimAway(mosasaurus, submarine);
    }

    /**
     * Targets that are not players pass untouched. A mosasaurus switching to a player is cancelled
     * unless that player pilots a submarine and the mob is not fleeing.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getNewTarget() instanceof Player player)
                || !(event.getEntity() instanceof Mob mob)
                || !is(mob)) {
            return;
        }
        // Only players piloting a submarine are hunted, and not while fleeing from one
        if (piloting(player) && !fleeing(mob)) {
            return;
        }
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ++ticks % EVERY != 0) {
            return;
        }
        Iterator<Map.Entry<Mob, Fleeing>> it = FLEEING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Mob, Fleeing> entry = it.next();
            Mob mob = entry.getKey();
            // Expired or dead entries are removed through the iterator so the loop can keep going.
            if (!mob.m_6084_() || mob.m_9236_().m_46467_() >= entry.getValue().until()) {
                it.remove();
                continue;
            }
            Entity from = entry.getValue().from();
            // Steers again only while the source is alive, in the same level and within 32 blocks;
            // comparing squared distances (1024) avoids a square root.
            if (from.m_6084_() && from.m_9236_() == mob.m_9236_()
                    && mob.m_20280_(from) < FLEE_DISTANCE * FLEE_DISTANCE) {
                swimAway(mob, from);
            }
        }
    }

    /**
     * Aims FLEE_DISTANCE straight away from the source, at FLEE_SPEED: a mob 4 blocks east of the
     * source gets a path target 32 blocks further east.
     */
    private static void swimAway(Mob mob, Entity from) {
        var away = mob.m_20182_().m_82546_(from.m_20182_());
        // When the two positions almost coincide, the offset can't be normalized, so the mob's
        // m_20154_ vector is reversed and used instead.
        if (away.m_82556_() < 0.0001D) {
            away = mob.m_20154_().m_82548_();
        }
        var to = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(FLEE_DISTANCE));
        mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, FLEE_SPEED);
    }

    private record Fleeing(long until, Entity from) {}
}
