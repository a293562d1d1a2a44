/*
 * Drives fossil sarcosuchus near each non-spectator player from the server tick: they stalk their
 * target slowly, lose it in the dark unless close, and flee from a light shining on them. Every
 * LIGHT_EVERY ticks of a player's own count, the nearby mobs are scanned again into the NEAR cache
 * and checked with lightOn. A lit mob goes through flee, which stamps SCARED and paths away.
 * Between checks, scared keeps those mobs from targeting anyone. lit, lightOn and scared are
 * public, and onLogout clears the cache.
 */
package com.lorrato.abyssalascentcore.compat.creatures;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "abyssalascentcore", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SarcosuchusStalker {

    public static final ResourceLocation SARCOSUCHUS =
            new ResourceLocation("fossil", "sarcosuchus");

    /**
     * Each tick the mob stalks beyond LUNGE, its current velocity is multiplied by this factor.
     */
    private static final double CREEP = 0.5D;
    private static final double LUNGE = 6.0D;
    private static final double LIGHT_RANGE = 40.0D;
    /**
     * Cosines of the cone half-angles: about 0.906 for the 25-degree flashlight and 0.819 for the
     * 35-degree floodlight. A larger cosine means a narrower cone.
     */
    private static final double FLASHLIGHT_CONE_COS =
            Math.cos(Math.toRadians(25.0D));
    private
        static final double FLOODLIGHT_CONE_COS = Math.cos(Math.toRadians(35.0D));
    /**
     * 80 ticks of fear, far longer than the LIGHT_EVERY gap between light checks, so a mob kept in
     * the beam stays scared between checks.
     */
    private static final int SCARED_TICKS = 4 * 20;
    private static final double FLEE_DISTANCE = 20.0D;
    private static final double FLEE_SPEED = 1.8D;

    private static final int LIGHT_EVERY = 5;

    /**
     * Maps each mob to the absolute level time until which it is scared; the mob is held only as a
     * weak key.
     */
    private static final Map<Mob, Long> SCARED =
            Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Per-player cache of nearby sarcosuchus, built again on light-check ticks and removed on
     * logout.
     */
    private static final Map<UUID, List<Mob>> NEAR =
            new ConcurrentHashMap<>();

    public static
            final double SIGHT_DARK = 3.0D;

    private SarcosuchusStalker() {}

    @SubscribeEvent
    public static void onLogout(PlayerEvent
            .PlayerLoggedOutEvent event) {
        // Drops the cached list of a player who left, so NEAR keeps no entries for absent players.
        NEAR.remove(event.getEntity().m_20148_());
    }

    /**
     * Unlike lightOn, this uses the submarine's lights for anyone riding a SubmarineEntity,
     * whether or not they steer it.
     */
    public static boolean lit(ServerPlayer player) {
        return player.m_20202_() instanceof SubmarineEntity sub
                ? sub.areLightsOn()
                : UnderwaterFlashlightItem.shining(player);
    }

    public static boolean is(Entity entity) {
        return SARCOSUCHUS.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    public static boolean scared(Mob mob) {
        Long until = SCARED.get(mob);
        return until != null && mob.m_9236_().m_46467_() < until;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            if (player.m_5833_()) {
                continue;
            }
            // Uses the player's own f_19797_ count, so different players may be checked on
            // different ticks. A missing cache entry forces a rescan whatever the tick.
            boolean lookAtLights = player.f_19797_ % LIGHT_EVERY == 0;
            List<Mob> near = NEAR.get(player.m_20148_());
            if (lookAtLights || near == null) {
                near = player.m_284548_().m_6443_(Mob.class,
                        player.m_20191_().m_82400_(LIGHT_RANGE),
                        mob -> mob.m_6084_() && is(mob));
                NEAR.put(player.m_20148_(), near);
            }
            for (Mob mob : near) {
                // A mob in the cache may have died or changed level since the scan.
                if (!mob.m_6084_() || mob.m_9236_() != player.m_9236_()) {
                    continue;
                }
                if (lookAtLights) {
                    Vec3 light = lightOn(player, mob);
                    if (light != null) {
                        // A lit mob flees and skips the stalking below for this tick.
                        flee(mob, light);
                        continue;
                    }
                }
                if (scared(mob)) {
                    // The target is cleared on every tick the mob is scared, so a target it picks
                    // up between light checks does not last.
                    mob.m_6710_(null);
                    continue;
                }
                LivingEntity target = mob.m_5448_();
                if (target != player) {
                    continue;
                }
                Entity seen = player.m_20202_() != null
                        ? player.m_20202_() : player;
                // In the dark the target is only noticed up close
                if (!lit(player)) {
                    // The dark reach is 3 plus the width of what the mob sees. A vehicle 2 wide
                    // gives 5, so the target is kept only within a squared distance of 25.
                    double reach = 3.0D + seen.m_20205_();
                    if (mob.m_20280_(seen) > reach * reach) {
                        mob.m_6710_(null);
                        continue;
                    }
                }
                // Creep slowly until within lunging distance
                if (mob.m_20280_(player) > LUNGE * LUNGE) {
                    // The 6-block lunge distance (36 squared) is measured to the player, not to
                    // the vehicle.
                    mob.m_20256_(mob.m_20184_().m_82490_(CREEP));
                }
            }
        }
    }

    /** Returns the position of the light shining on the mob, or null if none does. */
    public static Vec3 lightOn(ServerPlayer player,
                                Mob mob) {
        Vec3 middle = mob.m_20191_().m_82399_();
        Vec3 from;
        double cone;
        // The floodlight counts only for the pilot; a passenger who does not steer falls through
        // to the flashlight check.
        if (player.m_20202_() instanceof SubmarineEntity sub
                && sub.m_146895_() == player) {
            if (!sub.areLightsOn()) {
                return null;
            }
            from = sub.m_20191_().m_82399_();
            cone = FLOODLIGHT_CONE_COS;
        } else if (UnderwaterFlashlightItem.shining(player)) {
            from = player.m_146892_();
            cone = FLASHLIGHT_CONE_COS;
        } else {
            return null;
        }
        Vec3 toward = middle.m_82546_(from);
        double distance = toward.m_82553_();
        // Distances under 0.001 are rejected because the direction is divided by the distance
        // below.
        if (distance > LIGHT_RANGE
                || distance < 0.001D) {
            return null;
        }
        // The cone's axis is always the player's m_20252_ vector, even for the floodlight. A mob
        // 30 degrees off that axis gives a dot product of 0.866: outside the flashlight's 0.906,
        // but inside the floodlight's 0.819.
        if (player.m_20252_(1.0F).m_82526_(toward.m_82490_(1.0D / distance)) < cone) {
            return null;
        }
        Entity ignore = player.m_20202_() != null ? player.m_20202_() : player;
        // Casts a ray from the light to the centre of the mob's box against block colliders,
        // ignoring fluids and the player or their vehicle; only a MISS counts as lit.
        net.minecraft.world.phys.BlockHitResult hit = mob.m_9236_().m_45547_(
                new ClipContext(from, middle,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, ignore));
        return hit.m_6662_() == HitResult.Type.MISS ? from : null;
    }

    private static void flee(Mob mob, Vec3 light) {
        // A second flee overwrites the old end time with now plus SCARED_TICKS rather than adding
        // to it.
        SCARED.put(mob, mob.m_9236_().m_46467_() + SCARED_TICKS);
        mob.m_6710_(null);
        // Uses the same steering away from the source as MosasaurusHunter.swimAway, but the target
        // is 20 blocks out.
        Vec3 away = mob.m_20182_().m_82546_(light);
        if (away.m_82556_() < 0.0001D) {
            away = mob.m_20154_().m_82548_();
        }
        Vec3 to = mob.m_20182_().m_82549_(
                away.m_82541_().m_82490_(FLEE_DISTANCE));
        mob.m_21573_().m_26519_(to.f_82479_, to.f_82480_, to.f_82481_, FLEE_SPEED);
    }
}
