/*
 * Handles a sonar ping on the server and the anger it causes. onPing checks the rider and the
 * submarine, enforces a per-player cooldown through LAST, spends power, may pulse structures, then
 * scans a look cone around the hull. Each visible living entity is reported once to the quest
 * tasks through the player's SCANNED set, and qualifying predators are set on the player and
 * recorded in ANGRY with an expiry tick. onServerTick later walks ANGRY and, once an entry
 * expires, releases the mob only if it still targets the player it was set on. Hullbreakers skip
 * ANGRY and get the ping through their own hook.
 */
package com.lorrato.abyssalascentcore.compat.submarine;

import com.lorrato.abyssalascentcore.compat.creatures.AggressiveFish;
import com.lorrato.abyssalascentcore.compat.creatures.AnglerfishChase;
import com.lorrato.abyssalascentcore.compat.creatures.SarcosuchusStalker;
import com.lorrato.abyssalascentcore.compat.ftbquests.QuestTasks;
import com.lorrato.abyssalascentcore.compat.hullbreaker.HullbreakerRetreat;
import com.lorrato.abyssalascentcore.compat.submarine.bay.SubmarinePower;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What a submarine sonar ping does on the server: it is throttled per player, spends submarine power,
 * reports the entities in the look cone to the quest tasks and provokes Hullbreakers and
 * {@link AggressiveFish} mobs into targeting the pinging player. That anger expires after
 * {@link #ANGER_TICKS} (or {@link #ANGER_LIT_TICKS} while {@link SarcosuchusStalker#lit} holds), unless
 * the mob has moved on to another target. Hullbreakers handle pings and calming themselves through
 * {@link HullbreakerRetreat}.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore")
public final class SonarAnger {
    private SonarAnger() {}

    /** How much farther than the sonar reach ({@link SubmarineUpgrades#sonarReach}) entities are picked up. */
    private static final double ENTITY_EXTRA = 10;
    /** Half angle of the ping's look cone, in degrees. */
    private static final double HALF_ANGLE = 50;
    /** Minimum spacing between pings per player, in ticks — enforced on the server. */
    private static final int COOLDOWN_TICKS = 35;
    /**
     * Registry key compared against the vehicle's entity type; a vehicle of any other type makes
     * onPing return.
     */
    private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");
    /**
     * Registry key that marks a mob as a predator, alongside AggressiveFish.is.
     */
    private static final ResourceLocation HULLBREAKER = new ResourceLocation("alexscaves", "hullbreaker");

    /** Game time of each player's last ping, for the cooldown. */
    private static final Map<UUID, Long> LAST = Collections.synchronizedMap(new WeakHashMap<>());
    /** Entities each player has already scanned, oldest first. */
    private static final Map<UUID, Set<UUID>> SCANNED = new ConcurrentHashMap<>();
    /** Most scans remembered per player; beyond it the oldest one is forgotten. */
    private static final int REMEMBERED = 4096;

    /** How long a pinged predator stays set on the pinging player, in ticks. */
    private static final int ANGER_TICKS = 100;
    /** The anger duration while {@link SarcosuchusStalker#lit} holds for the pinging player. */
    private static final int ANGER_LIT_TICKS = 200;
    /** The player a mob was set on and the game tick that anger ends. */
    private record Anger(java.util.UUID at, long until) {}
    /** The angry mobs. Weak on the mob, so an entry does not pin its entity. */
    private static final Map<Mob, Anger> ANGRY = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Each entry stays in ANGRY until its mob's level game time reaches until, and is then removed
     * whatever happens to the target.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, and an empty ANGRY map returns at once.
        if (event.phase != TickEvent.Phase.END || ANGRY.isEmpty()) return;
        Iterator<Map.Entry<Mob, Anger>> it = ANGRY.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Mob, Anger> e = it.next();
            Mob mob = e.getKey();
            // A mob failing m_6084_ is dropped right away, without touching its target.
            if (!mob.m_6084_()) { it.remove(); continue; }
            // Example: a ping at tick 1000 with ANGER_TICKS gives until 1100; the entry is kept
            // through tick 1099 and handled at 1100.
            if (mob.m_9236_().m_46467_() < e.getValue().until()) continue;
            it.remove();
            // The entry is already gone here, so a mob with no target, or one set on someone else,
            // is just forgotten and keeps its target.
            var target = mob.m_5448_();
            if (target == null || !target.m_20148_().equals(e.getValue().at())) continue;
            // A Hullbreaker calms down its own way instead of just dropping the target.
            if (mob instanceof HullbreakerRetreat hb) hb.aacore$calm();
            else                                     mob.m_6710_(null);
        }
    }

    /**
     * A ping from {@code player}, who must be the controlling passenger of a working submarine and not a
     * spectator. The cooldown is checked here, so a ping packet sent directly is limited too.
     */
    public static void onPing(ServerPlayer player) {
        // Every check below returns without stamping LAST, so a rejected ping does not start the
        // cooldown.
        Entity submarine = player.m_20202_();
        if (submarine == null || submarine.m_146895_() != player) return;
        if (!SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(submarine.m_6095_()))) return;
        if (!SubmarineTuning.working(submarine)) return;
        if (player.m_5833_()) return;

        // Example with COOLDOWN_TICKS 35: after a ping at 1000, one at 1020 is ignored and one at
        // 1035 passes. If now is below last, the ping is allowed and LAST is overwritten.
        long now = player.m_9236_().m_46467_();
        Long last = LAST.get(player.m_20148_());
        if (last != null && now - last < COOLDOWN_TICKS && now >= last) return;
        LAST.put(player.m_20148_(), now);
        // Power is spent once per accepted ping, before any scanning, so it is paid even when the
        // cone is empty.
        SubmarinePower.use(submarine, 810);

        // Scans are recorded only when FTB Quests is loaded; without it the player's set is still
        // created but stays empty.
        boolean ftbq = ModList.get().isLoaded("ftbquests");
        Set<UUID> seen = SCANNED.computeIfAbsent(player.m_20148_(), k -> new LinkedHashSet<>());

        // The ping starts at the centre of the hull and runs along the player's view.
        Vec3 origin = submarine.m_20182_().m_82520_(0, submarine.m_20206_() * 0.5, 0);
        Vec3 look = player.m_20252_(1f);
        // Only the structure pulse needs the SONAR upgrade; the entity scan below runs either way.
        if (SubmarineUpgrades.has(submarine, SubmarineUpgrades.Upgrade.SONAR)) {
            SonarStructures.pulse(player, origin, look, HALF_ANGLE);
        }
        // cos 50° ≈ 0.643; an entity passes when the cosine between its direction and look is at
        // least this.
        double cosMax = Math.cos(Math.toRadians(HALF_ANGLE));
        double reach = SubmarineUpgrades.sonarReach(submarine) + ENTITY_EXTRA;
        // The inflated box is only a coarse prefilter; the exact distance from the hull centre is
        // checked per entity.
        AABB box = submarine.m_20191_().m_82400_(reach);
        for (LivingEntity le : player.m_9236_().m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && e != player && e.m_20202_() != submarine)) {
            // Distance and direction are measured to the centre of the entity's box.
            Vec3 at = le.m_20191_().m_82399_();
            Vec3 to = at.m_82546_(origin);
            double dist = to.m_82553_();
            if (dist > reach) continue;
            // Within 1 block the cone test is skipped, which also avoids scaling by the inverse of
            // a near-zero distance.
            if (dist > 1.0 && to.m_82490_(1 / dist).m_82526_(look) < cosMax) continue;
            // A block hit clearly short of the entity hides it from the ping.
            HitResult hit = player.m_9236_().m_45547_(new ClipContext(origin, at, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, submarine));
            // Example: an entity 20 blocks away stays hidden by a block hit at 17 (17 < 18) but
            // not by one at 19.
            if (hit.m_6662_() != HitResult.Type.MISS && hit.m_82450_().m_82554_(origin) < dist - 2.0) continue;
            // add is false for an entity already remembered, so each reaches QuestTasks.onScanned
            // once while it stays in the set; once evicted it can count again.
            if (ftbq && seen.add(le.m_20148_())) {
                // Forget the oldest scan once the set is over its bound.
                if (seen.size() > REMEMBERED) seen.remove(seen.iterator().next());
                QuestTasks.onScanned(player, le);
            }
            // A player passing m_7500_ provokes nothing, though scans still count.
            if (!player.m_7500_()
                    && le instanceof Mob predator
                    && (HULLBREAKER.equals(ForgeRegistries.ENTITY_TYPES.getKey(predator.m_6095_()))
                        || AggressiveFish.is(predator))) {
                // Anglerfish get their provoked hook in addition to the targeting below.
                if (AnglerfishChase.is(predator)) AnglerfishChase.provoked(predator);
                // A Hullbreaker reacts to the ping itself, given its distance, and is not tracked here.
                if (predator instanceof HullbreakerRetreat hb) {
                    hb.aacore$ping(player, dist);
                    continue;
                }
                predator.m_6710_(player);
                // A repeat ping replaces the entry, restarting the timer from now and binding it
                // to the latest player; lit doubles the time from 100 to 200 ticks.
                ANGRY.put(predator, new Anger(player.m_20148_(), now
                        + (SarcosuchusStalker.lit(player) ? ANGER_LIT_TICKS : ANGER_TICKS)));
            }
        }
    }

}
