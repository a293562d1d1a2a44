/*
 * Computes how much block light submarine floodlight beams add to a block, and the cabin light
 * level of a submarine. A producer passes beam lists to publish, which swaps in an immutable copy.
 * Every blockLight entry point reads that volatile list once and keeps the brightest beam for the
 * block, rounded and capped at 15. brightness checks the block against the beam's box, reach and
 * cone, then against the blocks the beam really reached, and combines distance, edge and
 * smoothstep fades. levelOf finds the client level behind a wrapping getter by reflection, cached
 * per class and per thread.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightSpot;

import it.unimi.dsi.fastutil.longs.LongSet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shared brightness model for submarine floodlight beams: the published beams
 * and the block light they add, read by block and entity lighting alike.
 */
public final class FloodlightModel {
    /** Cabin light level while the lights are on. */
    public static final int CABIN_LEVEL = 12;

    /** Damage level from which the cabin lights start to flicker. */
    private static final int FLICKER_FROM_DAMAGE = 3;
    /** Percent chance to flicker on each step, by damage level. */
    private static final int[] FLICKER_CHANCE = {0, 0, 0, 10, 30};
    /** Ticks one flicker state is held. */
    private static final int FLICKER_STEP_TICKS = 2;
    /** Level on a dim flicker frame. */
    private static final int FLICKER_DIM = 5;

    /** Cabin levels while alerted, with the lights on and off. */
    private static final int ALERT_LIT = 15;
    private static final int ALERT_DARK = 11;

    /** Bins per axis used by {@link #bin}. */
    public static final int BINS = 24;

    /** The farthest the light is cast. */
    public static final double DISTANCE = 32.0;

    /** The brightest block light level. */
    private static final float MAX_LEVEL = 15.0F;

    /** How much the brightness drops toward the edge of the cone. */
    private static final double EDGE_FADE = 0.35;

    /** Share of the cone radius the fill may reach. */
    private static final double FILL_END_SHARE = 0.85;

    /** The deepest the fill is allowed to sit below its own radius. */
    private static final double FILL_INSET = 1.0;

    /** The smallest fill radius. */
    private static final double FILL_LEAST = 0.5;

    /** Published beams, as an immutable list. */
    private static volatile List<Beam> beams = List.of();

    /** Whether the fancy (wider) edge fade is used. */
    private static volatile boolean fancy = true;

    /** How far along the axis a block must be to be lit, without and with a start radius. */
    private static final double NEAR_CUT = 0.5;
    private static final double BEHIND = 0.9;
    /** Share of the fill radius where the edge fade starts, fancy and fast. */
    private static final double FANCY_FADE_FROM = 0.4;
    private static final double FAST_FADE_FROM = 0.6;

    /** Brightness share of the fill before the distance and edge fades. */
    private static final double FILL_SHARE = 0.55;

    /** Owner value that skips no beam. */
    public static final int NO_OWNER = -1;

    private FloodlightModel() {}

    /**
     * Returns the last published snapshot. It is immutable, so callers may iterate it while
     * another thread publishes.
     */
    public static List<Beam> beams() {
        return beams;
    }

    /** Publishes an immutable snapshot of the given beams. */
    public static void publish(List<Beam> next) {
        // List.copyOf copies the input, so later changes to next never reach readers. The volatile
        // write makes the whole new list visible at once, and a null element makes copyOf throw.
        beams = List.copyOf(next);
    }

    /**
     * Cabin light level for a submarine or an entity riding one: alert levels
     * while alerted, otherwise the cabin level, flickering when damaged.
     */
    public static int cabinLight(Entity entity) {
        // A submarine lights its own cabin. Any other entity is checked through whatever m_20202_
        // returns, which may be null.
        Entity ship = SubmarineFloodlights.isSubmarine(entity) ? entity : entity.m_20202_();
        if (ship == null || !SubmarineFloodlights.isSubmarine(ship)) {
            return 0;
        }
        // Alert overrides both the lights switch and damage flicker. A non-positive alert(ship,
        // 0.0F) gives darkness; otherwise the level is 15 with the lights on and 11 with them off.
        if (SubmarineFloodlights.isAlerted(ship)) {
            if (SubmarineFloodlights.alert(ship, 0.0F) <= 0.0F) {
                return 0;
            }
            return SubmarineFloodlights.lightsOn(ship) ? ALERT_LIT : ALERT_DARK;
        }
        if (!SubmarineFloodlights.lightsOn(ship)) {
            return 0;
        }
        // Damage below 3 keeps a steady level 12.
        int damage = SubmarineFloodlights.damageLevel(ship);
        if (damage < FLICKER_FROM_DAMAGE) {
            return CABIN_LEVEL;
        }
        // Dividing by FLICKER_STEP_TICKS holds one roll for two ticks before the next.
        long step = ship.m_9236_().m_46467_() / FLICKER_STEP_TICKS;
        // The roll depends only on the ship's m_19879_ value and the step, so every caller in the
        // same step gets the same result. floorMod keeps it in 0..99 even when the mixed value is
        // negative.
        int roll = Math.floorMod(mix(ship.m_19879_() * -7046029254386353131L + step), 100);
        // Damage past the end of the table uses its last entry.
        int chance = FLICKER_CHANCE[Math.min(damage, FLICKER_CHANCE.length - 1)];
        if (roll >= chance) {
            return CABIN_LEVEL;
        }
        // Below the chance, the lower half of the rolls goes dark and the upper half dim. Example
        // at damage 4: the chance is 30, rolls 0-14 give 0, rolls 15-29 give 5, and rolls 30-99
        // give 12.
        return roll < chance / 2 ? 0 : FLICKER_DIM;
    }

    /** SplitMix64 finaliser. */
    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /**
     * Whether this beam's fill is on: never for a beam seen through a portal,
     * and not while beam lighting is active or, for spot-only beams, while the
     * flashlight spot is.
     */
    public static boolean fillOn(Beam beam) {
        if (beam.through() != null) {
            return false;
        }
        // The fill is off whenever BeamLighting.active() is true. A spotOnly beam is also off
        // while FlashlightSpot.active() is true.
        return !BeamLighting.active() && (!beam.spotOnly() || !FlashlightSpot.active());
    }

    /** How much floodlight reaches this block, for a getter that wraps a client level. */
    public static int blockLight(BlockAndTintGetter getter, BlockPos pos) {
        // The volatile list is read once, so the pre-check and the full pass see the same beams.
        List<Beam> current = beams;
        // anyAround is a cheap pass over box and fillOn. It skips the reflective level lookup for
        // blocks that no active beam can reach.
        if (current.isEmpty() || !anyAround(current, pos)) {
            return 0;
        }
        ClientLevel level = levelOf(getter);
        return level == null ? 0 : blockLight(current, level, pos, NO_OWNER, true);
    }

    private static boolean anyAround(List<Beam> current, BlockPos pos) {
        for (Beam beam : current) {
            if (beam.box().m_71051_(pos) && fillOn(beam)) {
                return true;
            }
        }
        return false;
    }

    /** As {@link #blockLight(BlockAndTintGetter, BlockPos)}, for a level, counting every beam. */
    public static int blockLight(Level level, BlockPos pos) {
        // Passes given=false, so fillOn is not consulted. Beams seen through portals, or with the
        // fill switched off, still count here.
        List<Beam> current = beams;
        return !current.isEmpty() && level instanceof ClientLevel client
                ? blockLight(current, client, pos, NO_OWNER, false) : 0;
    }

    /** Owner-aware probe: an entity's own beams do not light it. */
    public static int blockLight(Entity entity, BlockPos pos) {
        List<Beam> current = beams;
        return !current.isEmpty() && entity.m_9236_() instanceof ClientLevel client
                ? blockLight(current, client, pos, entity.m_19879_(), true) : 0;
    }

    private static int blockLight(
            List<Beam> current, ClientLevel level, BlockPos pos, int skipOwner, boolean given) {
        float best = 0;
        for (Beam beam : current) {
            // A beam counts only when its level is the same object as the level passed in.
            if (beam.level() == level
                    && (skipOwner == NO_OWNER || beam.owner() != skipOwner)
                    && (!given || fillOn(beam))) {
                float value = brightness(beam, pos);
                if (value > best) {
                    best = value;
                }
            }
        }
        // Adds 0.5 before truncating, then caps at 15. For example, 10.31 becomes 10 and 14.6
        // becomes 15, and with no matching beam the result stays 0.
        return Math.min((int) MAX_LEVEL, (int) (best + 0.5F));
    }

    /**
     * The fill's brightness for one block: inside a cone that widens from the
     * start radius along the axis, faded by distance and toward the edge, and
     * only where the beam actually reached.
     */
    static float brightness(Beam beam, BlockPos pos) {
        // The box test runs first, so most blocks leave before any arithmetic.
        if (!beam.box().m_71051_(pos)) {
            return 0;
        }
        // v runs from the beam origin to the centre of the block.
        double vx = pos.m_123341_() + 0.5 - beam.origin().f_82479_;
        double vy = pos.m_123342_() + 0.5 - beam.origin().f_82480_;
        double vz = pos.m_123343_() + 0.5 - beam.origin().f_82481_;
        double distanceSq = vx * vx + vy * vy + vz * vz;
        double reachMost = beam.distance();
        if (distanceSq > reachMost * reachMost) {
            return 0;
        }
        // along is v projected on axis. It equals the distance along the beam only when axis has
        // unit length.
        double along = vx * beam.axis().f_82479_ + vy * beam.axis().f_82480_ + vz * beam.axis().f_82481_;
        // Behind the origin the cone's growth is taken as zero, so only the start radius applies
        // there.
        double de = Math.max(0, along);
        double side = beam.tanHalf();

        // A beam with a start radius also lights slightly behind its origin.
        double rail = beam.startRadius();
        // Without a start radius, blocks at most 0.5 along the axis are cut. With one, the cut
        // moves to 0.9 behind the origin.
        if (along <= (rail > 0 ? -BEHIND : NEAR_CUT)) {
            return 0;
        }

        // lateral is the distance from the axis, by Pythagoras. max(0, ...) keeps rounding from
        // producing a negative square root.
        double lateral = Math.sqrt(Math.max(0, distanceSq - along * along));
        double radius = de * side + rail;
        if (radius <= 0) {
            return 0;
        }
        // fillEnd is the smaller of 85% of the radius and the radius less 1, but never below 0.5.
        // Radius 5 gives min(4.25, 4) = 4, radius 10 gives min(8.5, 9) = 8.5, and radius 1 gives
        // 0.5.
        double fillEnd = Math.max(FILL_LEAST, Math.min(radius * FILL_END_SHARE, radius - FILL_INSET));
        if (lateral >= fillEnd) {
            return 0;
        }
        // The set lookups run only after the cheap geometry tests have passed.
        if (!beam.reached(pos)) {
            return 0;
        }
        double edge = Math.min(1, lateral / radius);

        // Worked example with tanHalf 0.5, no start radius, distance 32, along 10 and lateral 2.
        // Radius is 5, fillEnd 4 and edge 0.4. A distance of about 10.2 gives distanceFade 0.807,
        // so seen = 0.55 × 0.807 × 0.944 ≈ 0.419. levelShare is then ≈ 0.743 and the fancy
        // edgeFade ≈ 0.926, giving about 10.3.
        double seen = FILL_SHARE * distanceFade(Math.sqrt(distanceSq) / reachMost) * (1 - EDGE_FADE * edge * edge);
        return MAX_LEVEL * (float) (levelShare(seen) * edgeFade(lateral, fillEnd));
    }

    /** Falls from 1 at the origin to 0 at the beam's full distance. */
    private static double distanceFade(double share) {
        // At half the distance, share 0.5 gives (1 - 0.25)² = 0.5625. Past the full distance,
        // max(0, ...) holds the result at 0.
        double left = Math.max(0, 1 - share * share);
        return left * left;
    }

    /** Inverse of the ramp {@code f(l) = l / (4 - 3l)}. */
    private static double levelShare(double seen) {
        double b = Math.max(0, Math.min(1, seen));
        // Clamps to [0, 1] first. Solving b = l / (4 - 3l) for l gives this formula: b 0.25 gives
        // 1 / 1.75 ≈ 0.571, and b 1 gives 1.
        return 4 * b / (1 + 3 * b);
    }

    /** Smoothstep fade from full to none between the fade start and the fill's end. */
    private static double edgeFade(double lateral, double end) {
        // Fancy starts fading at 40% of the fill's end and fast at 60%. With end 4, fancy fades
        // from 1.6 and fast from 2.4.
        double from = end * (fancy ? FANCY_FADE_FROM : FAST_FADE_FROM);
        if (lateral <= from) {
            return 1;
        }
        double t = Math.min(1, (lateral - from) / (end - from));
        // 3t² - 2t³ goes from 0 to 1, so the fade reaches none at the fill's end, and min(1, ...)
        // holds it there.
        return 1 - t * t * (3 - 2 * t);
    }

    public static void setFancy(boolean on) {
        fancy = on;
    }

    public static boolean fancy() {
        return fancy;
    }

    /** The bin a direction falls in, from its two coordinates in [-1, 1]. */
    public static int bin(double u, double w) {
        // Maps [-1, 1] onto 0..23 per axis and clamps, so 1 falls in bin 23 rather than 24 and 0
        // lands in 12. Both are packed as bu × 24 + bw, which ranges from 0 to 575.
        int bu = Math.max(0, Math.min(BINS - 1, (int) ((u * 0.5 + 0.5) * BINS)));
        int bw = Math.max(0, Math.min(BINS - 1, (int) ((w * 0.5 + 0.5) * BINS)));
        return bu * BINS + bw;
    }

    /** The last getter looked up on this thread and its level. */
    private static final ThreadLocal<Object[]> LAST = ThreadLocal.withInitial(() -> new Object[2]);

    /** The first non-static level field of a getter's class, found once per class. */
    private static final ClassValue<Field> LEVEL_FIELD = new ClassValue<>() {
        @Override
        protected Field computeValue(Class<?> type) {
            // Walks from the class up through its superclasses, so a field declared on a subclass
            // wins over an inherited one.
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && Level.class.isAssignableFrom(field.getType())) {
                        try {
                            // If setAccessible throws, the class is treated as having no field and
                            // later fields are not tried. ClassValue keeps that null for the
                            // class.
                            field.setAccessible(true);
                            return field;
                        } catch (RuntimeException denied) {
                            return null;
                        }
                    }
                }
            }
            return null;
        }
    };

    public static ClientLevel levelOf(BlockAndTintGetter getter) {
        if (getter instanceof ClientLevel level) {
            return level;
        }
        // A one-entry cache per thread, matched by identity, lets repeated lookups for the same
        // getter skip reflection. A null result is cached as well.
        Object[] last = LAST.get();
        if (last[0] == getter) {
            return (ClientLevel) last[1];
        }
        ClientLevel result = null;
        // Only a value that is a ClientLevel is accepted. Any other Level subtype leaves the
        // result null.
        Field field = LEVEL_FIELD.get(getter.getClass());
        if (field != null) {
            try {
                if (field.get(getter) instanceof ClientLevel client) {
                    result = client;
                }
            } catch (IllegalAccessException impossible) {
                // Made accessible above; treated as no level.
            }
        }
        last[0] = getter;
        last[1] = result;
        return result;
    }

    /** One beam, in the shape the block fill needs. */
    public record Beam(
        ClientLevel level,
        Vec3 origin, Vec3 axis, Vec3 across, Vec3 up, double tanHalf,
        double startRadius,
        float[] reach, double distance,
        LongSet passed,
        LongSet hit,
        LongSet surface,
        BoundingBox box,
        LensDepth depth,
        LongSet sections,
        int owner,
        boolean spotOnly,
        @Nullable Beam beyond,
        @Nullable Through through) {
        /**
         * A beam seen through a portal takes its lens level from through.from instead of from the
         * level it lights.
         */
        public ClientLevel lensLevel() {
            return through != null ? through.from() : level;
        }

        /** Whether the beam passed or hit this block, or passed a neighbour of it. */
        boolean reached(BlockPos pos) {
            // Positions are compared in BlockPos's packed long form, which is the form the sets
            // hold.
            long at = pos.m_121878_();
            if (passed.contains(at) || hit.contains(at)) {
                return true;
            }
            // Neighbours are checked only against passed, not hit. A block beside the beam's path
            // is therefore lit even if the beam never entered it.
            for (Direction side : Direction.values()) {
                if (passed.contains(BlockPos.m_121915_(at, side))) {
                    return true;
                }
            }
            return false;
        }

    }

    /** How a beam seen through a portal maps from the far level, and the portal's near side. */
    public record Through(
        ClientLevel from,
        UnaryOperator<Vec3> place,
        UnaryOperator<Vec3> direction,
        Vec3 farPlace,
        Vec3 farNormal,
        Vec3 nearCentre,
        Vec3 nearNormal, Vec3 nearWidth, Vec3 nearHeight, double halfWidth, double halfHeight) {
    }
}
