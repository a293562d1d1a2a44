/*
 * Scores every qualifying player in the hullbreaker's level and returns the one with the highest
 * positive gain, along with the centre of the body it senses, which is the submarine when the
 * player rides one. Gain sums sound, which scales with noise and fades linearly with distance,
 * plus a close-range bonus. Only with a clear line of sight does it also add light from a lit
 * player and a flat beam bonus. When the view is blocked, sound is halved and light is ignored.
 */
package com.lorrato.abyssalascentcore.compat.hullbreaker;

import com.github.alexmodguy.alexscaves.server.entity.item.SubmarineEntity;
import com.lorrato.abyssalascentcore.compat.creatures.SarcosuchusStalker;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Scores how strongly a hullbreaker can hear and see each player underwater.
 */
public final class HullbreakerSenses {
    /** Beyond this distance nothing is sensed. */
    private static final double MAX_SENSE = 80.0;

    /**
     * Within 12 blocks a player is noticed whatever its noise, adding up to 12 gain at zero
     * distance.
     */
    private static final double CLOSE_NOTICE = 12.0;
    private static final double CLOSE_RATE = 12.0;

    private static final double HEAR_SUB = 44.0;
    private static final double HEAR_SWIMMER = 26.0;
    private static final double SOUND_RATE = 10.0;

    private static final double SEE_SUB_LIGHTS = 56.0;
    private static final double SEE_FLASHLIGHT = 30.0;
    private static final double LIGHT_RATE_SUB = 8.0;
    private static final double LIGHT_RATE_FLASHLIGHT = 6.0;
    private static final double BEAM_RATE = 9.0;

    /**
     * at is the centre of the sensed body's box, the point the hullbreaker perceives.
     */
    public record Sensed(Player player, double gain, Vec3 at) {}

    private HullbreakerSenses() {}

    /**
     * The player the hullbreaker senses most strongly, or null if it senses none.
     */
    public static Sensed strongest(Mob hull, Predicate<Player> skip) {
        Sensed best = null;
        Vec3 center = hull.m_20191_().m_82399_();
        for (Player player : hull.m_9236_().m_6907_()) {
            // Only ServerPlayer instances are scored, since fair takes that type.
            if (!(player instanceof ServerPlayer sp)) continue;
            if (!fair(sp) || skip.test(sp)) continue;
            Entity body = body(sp);
            Vec3 eye = body.m_20191_().m_82399_();
            double gain = gain(hull, center, sp, body, eye);
            if (gain <= 0.0) continue;
            // The comparison is strictly greater, so on a tie the earlier player in the level's
            // list wins.
            if (best == null || gain > best.gain) best = new Sensed(sp, gain, eye);
        }
        return best;
    }

    /**
     * A player qualifies only when m_6084_ holds, m_7500_ and m_5833_ are both false, and the body
     * reports m_20069_.
     */
    public static boolean fair(ServerPlayer player) {
        return player.m_6084_()
                && !player.m_7500_() && !player.m_5833_()
                && body(player).m_20069_();
    }

    public static Entity body(Player player) {
        // Returns the submarine the player rides, so speed, position and line of sight are
        // measured on the vessel instead of the seated player.
        return player.m_20202_() instanceof SubmarineEntity sub ? sub : player;
    }

    /** How loud a player is, 0..1. */
    public static double noise(Player player) {
        Entity body = body(player);
        double speed = body.m_20184_().m_82553_();
        if (body instanceof SubmarineEntity) {
            // For example, a submarine at speed 0.15 scores 0.1 + 0.5 = 0.6, and from 0.27 upward
            // it is capped at 1.
            return Mth.m_14008_(SUB_IDLE + speed / SUB_LOUD_SPEED, 0.0, 1.0);
        }
        // For example, a swimmer at 0.07 with m_20142_ true scores 0.04 + 0.5 + 0.25 = 0.79.
        double swim = SWIM_IDLE + speed / SWIM_LOUD_SPEED + (player.m_20142_() ? 0.25 : 0.0);
        return Mth.m_14008_(swim, 0.0, 1.0);
    }
    private static final double SUB_LOUD_SPEED = 0.3;
    private static final double SUB_IDLE = 0.1;
    private static final double SWIM_LOUD_SPEED = 0.14;
    private static final double SWIM_IDLE = 0.04;

    /** Sound through terrain counts half, and lights are not seen at all. */
    private static final double MUFFLED = 0.5;

    private static double gain(Mob hull, Vec3 center, ServerPlayer player, Entity body, Vec3 eye) {
        double dist = eye.m_82554_(center);
        if (dist > MAX_SENSE) return 0.0;

        boolean sub = body instanceof SubmarineEntity;

        boolean los = clear(hull, center, eye, body);

        double sound = 0.0;
        // Hearing range shrinks with noise. A submarine at noise 0.6 is heard out to 26.4 blocks,
        // and a swimmer at 0.79 to about 20.5. At noise 0 the range is 0, so the next test fails
        // and there is no division by zero.
        double hear = (sub ? HEAR_SUB : HEAR_SWIMMER) * noise(player);
        // For example, that submarine at 13.2 blocks gives 10 × 0.6 × 0.5 = 3.
        if (dist < hear) sound = SOUND_RATE * noise(player) * (1.0 - dist / hear);
        // This adds on top of the sound score; at 6 blocks it adds 12 × 0.5 = 6.
        if (dist < CLOSE_NOTICE) sound += CLOSE_RATE * (1.0 - dist / CLOSE_NOTICE);
        double gain = los ? sound : sound * MUFFLED;
        // With the view blocked, only the halved sound counts.
        if (!los) return gain;

        if (!SarcosuchusStalker.lit(player)) return gain;
        double sight = sub ? SEE_SUB_LIGHTS : SEE_FLASHLIGHT;
        // For example, a lit submarine at 28 blocks adds 8 × 0.5 = 4.
        if (dist < sight) {
            gain += (sub ? LIGHT_RATE_SUB : LIGHT_RATE_FLASHLIGHT) * (1.0 - dist / sight);
        }
        // The beam adds a flat 9 at any range up to MAX_SENSE once lightOn returns non-null for
        // this hull.
        if (SarcosuchusStalker.lightOn(player, hull) != null) gain += BEAM_RATE;
        return gain;
    }

    private static boolean clear(Mob hull, Vec3 center, Vec3 eye, Entity body) {
        // Traces from the hull's centre to the body's centre against block colliders while
        // ignoring fluids, so water never blocks the view. Only a miss counts as a clear line of
        // sight.
        return hull.m_9236_().m_45547_(new ClipContext(center, eye,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, body)).m_6662_() == HitResult.Type.MISS;
    }
}
