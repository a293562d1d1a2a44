/*
 * Makes a giant squid's grab on a submarine pilot hold the submarine, then damage its hull and let
 * go. Forge events send every living tick to Server.tick, which moves a grabbing squid into
 * LATCHED, then after LATCH_TICKS drains the hull and puts the squid into RESTING for
 * COOLDOWN_TICKS. mayGrab and held answer queries from other code, and onAttack cancels the
 * squid's direct attacks on riders. Each public path checks loaded() before touching Server, so
 * the JVM loads the optional mods' classes only when both are present.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.github.alexthe666.alexsmobs.entity.EntityGiantSquid;
import com.lorrato.abyssalascentcore.mixins.compat.alexscaves.SubmarineHullAccessor;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

/**
 * The Giant Squid latches onto submarines: a grab on a player riding a
 * submarine holds the submarine for a short while, then the squid drains the
 * hull, lets go and rests before it may grab again.
 *
 * Everything that touches the optional mods' classes lives in {@link Server},
 * which is only reached while both mods are loaded.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SquidLatch {
    /**
     * E.g. latched at game time 1000, the squid drains at 1060 and may grab again from 1160.
     */
    private static final int LATCH_TICKS = 60; // tentacles latched this long…
    private static final int COOLDOWN_TICKS = 100; // …then the squid lets go for this long
    /** Greatest distance from the submarine at which the squid may grab it. */
    private static final double REACH = 12.0;
    private static final float HULL = 50.0F;
    /**
     * Hull damage per stage; drain compares it with the sustained damage.
     */
    private static final float STAGE = 10.0F;
    /**
     * Total damage per drain, dealt in steps across stages.
     */
    private static final float DRAIN = 12.5F;

    /** Set while a squid drains a submarine's hull. */
    public static boolean draining;
    /** Squid → latched submarine and the tick at which the squid drains it. */
    private static final Map<EntityGiantSquid, Latch> LATCHED =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** Squid → tick until which the squid may not grab a submarine. */
    private static final Map<EntityGiantSquid, Long> RESTING =
            Collections.synchronizedMap(new WeakHashMap<>());

    private SquidLatch() {
    }

    /**
     * Both mods must be present for any of this to matter.
     */
    private static boolean loaded() {
        return ModList.get().isLoaded("alexsmobs") && ModList.get().isLoaded("alexscaves");
    }

    /**
     * Runs the latch for every living entity on the server side; {@code Server.tick}
     * ignores anything that isn't a giant squid.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Runs only when the level's f_46443_ flag is false, and only with both mods loaded.
        if (!event.getEntity().m_9236_().f_46443_ && loaded()) {
            Server.tick(event.getEntity());
        }
    }

    /**
     * Attacks by a giant squid on a player riding a submarine are cancelled; the
     * squid harms the submarine through its drain instead.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onAttack(LivingAttackEvent event) {
        // HIGH priority runs before normal listeners, and cancelling stops the attack entirely.
        if (!event.getEntity().m_9236_().f_46443_ && loaded()
                && Server.squidOnSubmarine(event.getSource().m_7639_(), event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Whether the squid may start a grab now. */
    public static boolean mayGrab(Mob squid) {
        // On the client or without the mods this is always true, so grabbing proceeds as usual
        // there.
        return squid.m_9236_().f_46443_ || !loaded() || Server.mayGrab(squid);
    }

    /**
     * Whether a squid currently holds the submarine or its pilot.
     */
    public static boolean held(Entity submarine) {
        return loaded() && submarine instanceof SubmarineEntity sub && Server.heldBySquid(sub);
    }

    /**
     * until is the game time at which the squid drains the hull.
     */
    private record Latch(SubmarineEntity submarine, long until) {}

    /**
     * The actual mechanic — reached only while {@link #loaded()}. Keep it that way.
     */
    private static final class Server {
        static void tick(Entity entity) {
            if (!(entity instanceof EntityGiantSquid squid)) return;
            // Game time serves for both the latch and the rest deadlines.
            long now = squid.m_9236_().m_46467_();

            // Creative/spectator target or grabbed player: drop the latch,
            // the grab and the target.
            if (untouchable(squid.m_5448_()) || (squid.isGrabbing() && untouchable(squid.getGrabbedEntity()))) {
                // The latch is removed without a RESTING entry, so no cooldown follows.
                LATCHED.remove(squid);
                squid.setGrabbing(false);
                squid.m_6710_(null);
                return;
            }
            Latch latch = LATCHED.get(squid);
            if (latch == null) {
                // A grab on a player riding a submarine latches onto that submarine.
                if (!squid.isGrabbing()) return;
                SubmarineEntity sub = submarineOf(squid.m_5448_());
                // Only grabs on a player riding a submarine create a latch.
                if (sub == null) return; // loose swimmers take the vanilla grip
                // mayGrab refuses while resting or when the submarine is beyond REACH blocks.
                if (!mayGrab(squid)) { // resting: let go, no latch
                    squid.setGrabbing(false);
                    return;
                }
                LATCHED.put(squid, new Latch(sub, now + LATCH_TICKS));
                sub.m_20256_(Vec3.f_82478_); // the grabbed submarine stops dead
                return;
            }
            SubmarineEntity sub = latch.submarine();
            if (!squid.m_6084_() || sub.m_213877_()) {
                // let still starts the cooldown, so losing the submarine gives no faster regrab.
                let(squid, now); // squid died or submarine gone: normal cooldown anyway
                return;
            }
            // Nothing happens until the latch deadline; the submarine stays held.
            if (now < latch.until()) return; // still latched
            // drain runs before let, so the cooldown starts only once the hull has taken its
            // damage.
            drain(squid, sub); // latch time is up: damage the hull, then cooldown
            let(squid, now);
        }

        /** Creative and spectator players are left alone. */
        private static boolean untouchable(Entity target) {
            return target instanceof Player player && (player.m_7500_() || player.m_5833_());
        }

        /**
         * Shared with {@link SquidLatch#mayGrab}: no grab while resting or out of
         * reach of the target's submarine.
         */
        static boolean mayGrab(Mob mob) {
            // Non-squids and squids whose target rides no submarine are never restricted here.
            if (!(mob instanceof EntityGiantSquid squid)) return true;
            if (untouchable(squid.m_5448_())) return false; // pacified mid-swing
            SubmarineEntity sub = submarineOf(squid.m_5448_());
            if (sub == null) return true;
            Long deadline = RESTING.get(squid);
            if (deadline != null && squid.m_9236_().m_46467_() < deadline) return false; // resting after a drain
            // Reach is measured to the submarine, not to the pilot.
            return squid.m_20270_(sub) <= REACH;
        }

        /** Lets go and starts the cooldown before the squid may grab again. */
        private static void let(EntityGiantSquid squid, long now) {
            LATCHED.remove(squid);
            // Writing RESTING replaces any earlier deadline.
            RESTING.put(squid, now + COOLDOWN_TICKS);
            squid.setGrabbing(false);
        }

        /** Deals {@code DRAIN} hull damage in steps that never cross more than one hull stage at a time. */
        private static void drain(EntityGiantSquid squid, SubmarineEntity sub) {
            // E.g. with 4 sustained damage the first step is 6, leaving 6.5 for the next steps.
            float remaining = DRAIN;
            draining = true;
            try {
                while (remaining > 0 && !sub.m_213877_()) {
                    // damage left until the next stage, at least a sliver
                    float step = (float) (STAGE - ((SubmarineHullAccessor) sub).aacore$getDamageSustained());
                    // When sustained damage has reached STAGE the step is zero or negative, so
                    // 0.01 keeps the loop moving.
                    float chunk = Math.min(remaining, Math.max(0.01F, step));
                    // If the hull refuses the damage the loop stops and the rest is not dealt.
                    if (!sub.m_6469_(squid.m_269291_().m_269333_(squid), chunk)) break;
                    remaining -= chunk;
                }
            } finally {
                // Cleared in finally so an exception from the damage call never leaves the flag
                // set.
                draining = false;
            }
        }

        static boolean squidOnSubmarine(Entity source, Entity target) {
            return source instanceof EntityGiantSquid && submarineOf(target) != null;
        }

        /** Whether a squid near the submarine grabs it or its pilot. */
        static boolean heldBySquid(SubmarineEntity sub) {
            // Without a pilot this is false even when a squid holds the submarine itself.
            Entity pilot = sub.m_146895_();
            if (pilot == null) return false;
            // Only squids whose boxes meet the submarine's box grown by 20 blocks are checked.
            for (EntityGiantSquid squid : sub.m_9236_().m_45976_(EntityGiantSquid.class, sub.m_20191_().m_82400_(20.0))) {
                if (squid.isGrabbing()) {
                    Entity grabbed = squid.getGrabbedEntity();
                    if (grabbed == pilot || grabbed == sub) return true;
                }
            }
            return false;
        }

        /** The submarine a player target rides, if any. */
        private static SubmarineEntity submarineOf(Entity target) {
            return target instanceof Player player && player.m_20202_() instanceof SubmarineEntity sub ? sub : null;
        }
    }
}
