/*
 * Throttles prehistoric creatures that are far from players. isStaged recognizes Fossil and Alex's
 * Caves classes by name. stage works out a value from 1 to 3 and keeps it on the entity through
 * Holder for RECHECK ticks. thinkInterval, skipPath, skipPush and skipTravel turn that value into
 * how often goals, pathing, pushing and travel run. Creatures with a target, recently hurt by a
 * mob or tame, and those near a player, stay at 1; inside the Radmagstoric zone distances are
 * scaled and the skips are stronger.
 */
package com.lorrato.abyssalascentcore.compat.prehistoric;

import com.lorrato.abyssalascentcore.config.PerformanceConfig;
import com.lorrato.abyssalascentcore.util.PackLevels;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Decides the AI stage of prehistoric creatures by distance to the nearest player: 1 runs normally, 2 (inactive)
 * and 3 (deep) run goals, pathing, pushing and travel less often.
 */
public final class StagedCreatureAi {

    /** Class names of the staged creature kinds; matched by name so neither mod has to be present. */
    private static final List<String> KINDS = List.of(
            "com.github.teamfossilsarcheology.fossil.entity.prehistoric.base.Prehistoric",
            "com.github.alexmodguy.alexscaves.server.entity.living.DinosaurEntity");

    /** Ticks between stage rechecks. */
    private static final int RECHECK = 20;

    /** Ticks after being hurt by a mob during which the creature stays at stage 1. */
    private static final int HURT_TICKS = 100;

    /**
     * Staged flag per class, filled lazily.
     */
    private static final Map<Class<?>, Boolean> STAGED = new ConcurrentHashMap<>();

    private StagedCreatureAi() {
    }

    public static boolean inZone(Entity entity) {
        return entity.m_9236_().m_46472_() == PackLevels.RADMAGSTORIC_ZONE;
    }

    /** Whether the entity's class is or extends one of the staged kinds; memoized per class. */
    public static boolean isStaged(LivingEntity entity) {
        return STAGED.computeIfAbsent(entity.getClass(), StagedCreatureAi::isKind);
    }

    private static boolean isKind(Class<?> type) {
        // Walks superclasses only, so subclasses of a listed kind match but interfaces are never
        // checked.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (KINDS.contains(c.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The creature's current stage, worked out again every {@value #RECHECK} ticks. */
    public static int stage(LivingEntity entity) {
        // These cases return 1 without touching Holder, so the skip methods never throttle them.
        if (entity.m_9236_().m_5776_() || !PerformanceConfig.stagedAiEnabled()
                || !isStaged(entity)) {
            return 1;
        }
        // A creature with a target always runs normally.
        if (entity instanceof Mob mob && mob.m_5448_() != null) {
            return 1;
        }
        // A staged entity whose class does not implement Holder makes this cast throw
        // ClassCastException.
        Holder holder = (Holder) entity;
        long now = entity.m_9236_().m_46467_();
        // Stage 0 means not worked out yet.
        if (holder.aacore$stage() == 0 || now - holder.aacore$stageAt() >= RECHECK) {
            holder.aacore$setStage(workOut(entity), now);
        }
        return holder.aacore$stage();
    }

    private static int workOut(LivingEntity entity) {
        // Cheap checks come first; any one that holds keeps stage 1 without the player search.
        if (entity.m_20159_() || entity.m_20160_() || entity.f_20916_ > 0) {
            return 1;
        }
        // The gap between the two tick counts must be under HURT_TICKS, so a hurt at tick 400
        // keeps stage 1 through tick 499.
        if (entity.m_21188_() != null && entity.f_19797_ - entity.m_21213_() < HURT_TICKS) {
            return 1;
        }
        if (entity instanceof Mob mob && (mob.m_5448_() != null || mob.m_21523_())) {
            return 1;
        }
        if (entity instanceof TamableAnimal tamable && tamable.m_21824_()) {
            return 1;
        }
        Player nearest = entity.m_9236_().m_45930_(entity, -1.0);
        // No player found gives the deepest stage straight away.
        if (nearest == null) {
            return 3;
        }
        // Squared distance is compared with squared thresholds. far is raised to near when
        // configured lower, which removes stage 2. Example: near 32, far 64, scale 1, a player 40
        // blocks away gives 1600, past 1024 but under 4096, so stage 2.
        double distanceSq = nearest.m_20280_(entity);
        double scale = inZone(entity) ? PerformanceConfig.zoneThrottleScale() : 1.0;
        double near = PerformanceConfig.stagedAiNear() * scale;
        double far = Math.max(near, PerformanceConfig.stagedAiFar() * scale);
        if (distanceSq < near * near) return 1;
        return distanceSq < far * far ? 2 : 3;
    }

    /** Multiplier for a goal's interval at the creature's stage. */
    public static int thinkInterval(LivingEntity entity) {
        boolean zone = inZone(entity);
        return switch (stage(entity)) {
            case 1 -> 1;
            case 2 -> zone ? 3 : 2;
            // Covers stage 3 and any other value.
            default -> zone ? 8 : 4;
        };
    }

    /** Deep creatures skip path work on every other tick. */
    public static boolean skipPath(LivingEntity entity) {
        if (stage(entity) != 3) {
            return false;
        }
        // The low bit of counter plus id flips every tick; adding the id staggers creatures so
        // about half skip on any given tick.
        return ((entity.f_19797_ + entity.m_19879_()) & 1) != 0;
    }

    /** Creatures not at stage 1 are pushed only every few ticks, staggered by entity id. */
    public static boolean skipPush(LivingEntity entity) {
        int stage = stage(entity);
        if (stage == 1) {
            return false;
        }
        int every = inZone(entity) ? (stage == 2 ? 6 : 14) : (stage == 2 ? 4 : 10);
        // Runs only when the sum is a multiple of every; in the zone a stage 3 creature is pushed
        // on 1 tick in 14.
        return (entity.f_19797_ + entity.m_19879_()) % every != 0;
    }

    /**
     * Travel is skipped for a creature not at stage 1 that stands on the ground out of water and lava, has no
     * movement input, no path in progress and almost no motion.
     */
    public static boolean skipTravel(LivingEntity entity) {
        if (stage(entity) == 1 || !entity.m_20096_() || entity.m_20069_() || entity.m_20077_()) {
            return false;
        }
        if (entity.f_20900_ != 0.0f || entity.f_20902_ != 0.0f || entity.f_20901_ != 0.0f) {
            return false;
        }
        if (entity instanceof Mob mob && !mob.m_21573_().m_26571_()) {
            return false;
        }
        Vec3 motion = entity.m_20184_();
        return motion.m_165925_() < 1.0e-6 && Math.abs(motion.f_82480_) < 0.1;
    }

    /** Per-entity storage of the stage and the game time it was worked out at. */
    public interface Holder {
        int aacore$stage();

        void aacore$setStage(int stage, long at);

        long aacore$stageAt();
    }
}
