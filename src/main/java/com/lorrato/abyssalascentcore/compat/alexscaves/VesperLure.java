/*
 * Holds the server-side state and actions behind a player's call to Vespers and Underzealots. call
 * lures nearby Vespers into INTERESTED, spawning two in the Forlorn Hollows when none are near,
 * and stamps nearby Underzealots with a lapse time in their persistent data. release must be
 * invoked repeatedly: it first steers the FLEEING Vespers, then re-targets or expires each
 * INTERESTED one. sacrificed moves the other interested Vespers from INTERESTED to FLEEING, each
 * with a destination that points away from the sacrificed one. Both maps are keyed by entity UUID
 * and span all levels.
 */
package com.lorrato.abyssalascentcore.compat.alexscaves;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Calling Vespers to a player, and turning nearby Underzealots off players
 * for a while.
 *
 * <p>Lured Vespers are kept targeting their player until the interest lapses;
 * this is re-applied each time {@link #release} runs. When a lured Vesper is
 * sacrificed, the other lured Vespers drop their target and flee from it.
 *
 * <p>Alex's Caves entities are identified by registry id only.
 */
public final class VesperLure {

    /**
     * Matched by registry id, so no Alex's Caves class is referenced.
     */
    private static final ResourceLocation VESPER =
            new ResourceLocation("alexscaves", "vesper");

    private static final ResourceLocation FORLORN_HOLLOWS =
            new ResourceLocation("alexscaves", "forlorn_hollows");

    private static final ResourceLocation UNDERZEALOT =
            new ResourceLocation("alexscaves", "underzealot");

    /** Persistent-data key on a lured Underzealot. Stored as the game time the
     *  lure lapses, so it clears itself. */
    private static final String LURED = "abyssal_ascent_vesper_lure";

    /** Thirty seconds. */
    private static final long INTEREST_TICKS = 10 * 60;

    /** A Vesper we are watching: the player it is lured to, and when the
     *  interest lapses on its own. */
    private static final Map<UUID, Interest> INTERESTED = new HashMap<>();

    /** Vespers fleeing from a sacrificed one, until the given game time. Their
     *  move target is re-set on every pass. */
    private static final Map<UUID, Flight> FLEEING = new HashMap<>();

    /**
     * 15 * 20 ticks, which is fifteen seconds at the 20 ticks per second the other constants'
     * comments assume.
     */
    private static final long FLEE_TICKS = 15 * 20;

    /**
     * Horizontal distance from a fleeing Vesper's position at the moment of the sacrifice to its
     * destination.
     */
    private static final double FLEE_DISTANCE = 48.0;

    /** Forty-five seconds. */
    private static final long LURE_TICKS = 45 * 20;

    /**
     * Inflates the player's bounding box by this amount on every side, so both searches cover a
     * box rather than a sphere.
     */
    public static final double RANGE = 64.0;

    /** Vespers a call spawns when none are near. */
    private static final int SPAWNED = 2;

    /**
     * The spawn ring runs from 24 to 32 blocks from the player horizontally, that is 0.375 and 0.5
     * of RANGE.
     */
    private static final double SPAWN_MIN = RANGE * 0.375;
    private static final double SPAWN_MAX = RANGE * 0.5;

    /**
     * Placement tries allowed for each spawned Vesper. If every try fails, nothing is spawned and
     * no lure is recorded.
     */
    private static final int ATTEMPTS = 30;

    private VesperLure() {}

    /**
     * Sets the target and records an interest that lasts until now plus INTEREST_TICKS. A second
     * call for the same Vesper overwrites the earlier record, extending it and possibly switching
     * the player.
     */
    private static void lureTo(Mob vesper, net.minecraft.server.level.ServerPlayer player) {
        vesper.m_6710_(player);
        INTERESTED.put(vesper.m_20148_(), new Interest(player.m_20148_(), vesper.m_9236_().m_46467_() + INTEREST_TICKS));
    }

    /** A lured Vesper was sacrificed: every other lured Vesper drops its target
     *  and flees away from it. */
    public static void sacrificed(Entity vesper) {
        // Only a Vesper that was itself lured triggers the flight. Removing it first also keeps it
        // out of the loop below.
        if (INTERESTED.remove(vesper.m_20148_()) == null) return;
        if (!(vesper.m_9236_() instanceof ServerLevel level)) return;
        long until = level.m_46467_() + FLEE_TICKS;
        // Iterates over a copy, because entries are removed from INTERESTED inside the loop. Only
        // Vespers found in the sacrificed one's level are moved; interested Vespers in other
        // levels stay interested.
        for (UUID id : new ArrayList<>(INTERESTED.keySet())) {
            if (!(level.m_8791_(id) instanceof Mob mob)) continue;
            // This is the direction away from the sacrifice with y zeroed, so the flight stays
            // level. For example, a mob at (10,64,0) and a sacrifice at (0,70,0) give (10,0,0),
            // which is normalized and scaled into the destination (58,64,0).
            Vec3 away = mob.m_20182_().m_82546_(vesper.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // A Vesper standing directly above or below the sacrifice has no horizontal direction,
            // so +x is used instead.
            if (away.m_82556_() < 1.0e-4) away = new Vec3(1.0, 0.0, 0.0);
            Vec3 to = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(FLEE_DISTANCE));
            INTERESTED.remove(id);
            FLEEING.put(id, new Flight(to, until));
            mob.m_6710_(null);
        }
    }

    /** True while this Vesper is fleeing. */
    public static boolean fleeing(Entity vesper) {
        return FLEEING.containsKey(vesper.m_20148_());
    }

    /** Steers every fleeing Vesper to its destination, and forgets those whose
     *  flight has ended. */
    private static void flee(MinecraftServer server) {
        // Returns early when nothing is fleeing.
        if (FLEEING.isEmpty()) return;
        long now = server.m_129783_().m_46467_();
        FLEEING.entrySet().removeIf(entry -> {
            // Expired flights are dropped. Live ones are steered in every level where the UUID
            // resolves, and they are kept until their time runs out even if the Vesper is found
            // nowhere.
            if (entry.getValue().until() <= now) return true;
            for (ServerLevel level : server.m_129785_()) {
                Entity entity = level.m_8791_(entry.getKey());
                if (!(entity instanceof Mob mob)) continue;
                Vec3 to = entry.getValue().to();
                // Re-set on every pass with a speed factor of 1.5. Nothing here ends a flight
                // early, so only time ends it.
                mob.m_21566_().m_6849_(to.f_82479_, to.f_82480_, to.f_82481_, 1.5);
            }
            return false;
        });
    }

    /**
     * Keeps each lured Vesper on its player while the interest lasts. Once it
     * lapses, the Vesper is forgotten and any player target it holds is cleared.
     */
    public static void release(MinecraftServer server) {
        // Flight steering runs even when no Vesper is interested, which is why it comes before the
        // early return.
        flee(server);
        if (INTERESTED.isEmpty()) return;
        long now = server.m_129783_().m_46467_();
        INTERESTED.entrySet().removeIf(entry -> {
            // When the interest lapses, the Vesper is looked up in every level, and it loses its
            // target only if that target is a server player. A non-player target it picked up is
            // left alone.
            if (entry.getValue().until() <= now) {
                for (ServerLevel level : server.m_129785_()) {
                    Entity entity = level.m_8791_(entry.getKey());
                    if (entity instanceof Mob mob && mob.m_5448_() instanceof ServerPlayer) mob.m_6710_(null);
                }
                return true;
            }
            // keepOnPlayer always returns false, so live entries are never removed here and only a
            // lapse removes them. A player who cannot be found is skipped, but the entry stays.
            return keepOnPlayer(server, entry.getKey(), entry.getValue());
        });
    }

    public static boolean interested(Entity vesper) {
        return INTERESTED.containsKey(vesper.m_20148_());
    }

    private static boolean keepOnPlayer(MinecraftServer server, UUID id, Interest interest) {
        net.minecraft.server.level.ServerPlayer player = server.m_6846_().m_11259_(interest.player());
        if (player == null) return false;
        // Only the player's own level is searched for the Vesper.
        if (player.m_284548_().m_8791_(id) instanceof Mob mob && mob.m_5448_() != player && player.m_6084_()) {
            mob.m_6710_(player);
        }
        return false;
    }

    public static boolean isVesper(Entity entity) {
        return VESPER.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /**
     * True while the Underzealot's lure has not lapsed. Stored as the game time
     * the lure lapses, so it ends without anything having to clear it.
     */
    public static boolean lured(Entity underzealot) {
        // Compared against the entity's own level time, which is also the clock lureUnderzealots
        // used to compute the value.
        return underzealot.getPersistentData().m_128454_(LURED)
                > underzealot.m_9236_().m_46467_();
    }

    private static void lureUnderzealots(ServerLevel level, net.minecraft.server.level.ServerPlayer player) {
        long until = level.m_46467_() + LURE_TICKS;
        // Underzealots are matched by registry id and m_6084_, inside the same inflated box that
        // the Vesper search uses.
        List<Entity> near = level.m_6249_((Entity) null, player.m_20191_().m_82400_(RANGE),
                e -> UNDERZEALOT.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())) && e.m_6084_());
        for (Entity entity : near) {
            // Overwrites any earlier value, so each call resets the lapse to now plus LURE_TICKS
            // rather than adding to the time left.
            entity.getPersistentData().m_128356_(LURED, until);
            // Only a current player target is cleared here. New player targets are blocked by the
            // change-target handler for as long as lured holds.
            if (entity instanceof Mob mob && mob.m_5448_() instanceof Player) {
                mob.m_6710_(null);
            }
        }
    }

    /**
     * Lures the Vespers within {@link #RANGE} to the player, or spawns a few in
     * the Forlorn Hollows if there are none, and either way turns the nearby
     * Underzealots off players.
     */
    public static void call(net.minecraft.server.level.ServerPlayer player) {
        // The Vesper type is resolved at call time. If it is not registered, the call does nothing
        // at all, including no Underzealot lure.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.containsKey(VESPER)
                ? ForgeRegistries.ENTITY_TYPES.getValue(VESPER) : null;
        if (type == null) return;
        ServerLevel level = player.m_284548_();
        // Underzealots are turned before the Vesper check, so they are affected whether Vespers
        // end up lured, spawned or neither.
        lureUnderzealots(level, player);
        AABB area = player.m_20191_().m_82400_(RANGE);
        List<Entity> near = level.m_6249_((Entity) null, area, e -> e.m_6095_() == type && e.m_6084_());
        if (!near.isEmpty()) {
            for (Entity entity : near) {
                if (entity instanceof Mob mob) lureTo(mob, player);
            }
        } else if (level.m_204166_(player.m_20183_()).m_203373_(FORLORN_HOLLOWS)) {
            for (int i = 0; i < SPAWNED; i++) spawnInDistance(level, player, type);
        }
    }

    private static void spawnInDistance(ServerLevel level, net.minecraft.server.level.ServerPlayer player, EntityType<?> type) {
        // A single entity instance is reused across attempts, and each attempt only repositions
        // it.
        Entity entity = type.m_20615_(level);
        if (!(entity instanceof Mob mob)) return;
        for (int i = 0; i < ATTEMPTS; i++) {
            // A uniform angle and a uniform distance pick a point on the spawn ring, at 2 blocks
            // plus a random integer offset above the player's y.
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            double distance = SPAWN_MIN + level.f_46441_.m_188500_() * (SPAWN_MAX - SPAWN_MIN);
            double x = player.m_20185_() + Math.cos(angle) * distance;
            double z = player.m_20189_() + Math.sin(angle) * distance;
            double y = player.m_20186_() + 2.0 + level.f_46441_.m_188503_(6);
            mob.m_7678_(x, y, z, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            // A position rejected by m_45786_ costs one attempt. Once a position is accepted, the
            // mob is finalized as MOB_SUMMONED, added to the level and lured, and the loop ends.
            if (!level.m_45786_(mob)) continue;
            mob.m_6518_(level, level.m_6436_(BlockPos.m_274561_(x, y, z)), MobSpawnType.MOB_SUMMONED, null, null);
            level.m_7967_(mob);
            lureTo(mob, player);
            return;
        }
    }

    /** The player a Vesper is lured to, and when that interest lapses. */
    private record Interest(UUID player, long until) {}

    /** Where a fleeing Vesper runs to, and when it stops. */
    private record Flight(Vec3 to, long until) {}
}
