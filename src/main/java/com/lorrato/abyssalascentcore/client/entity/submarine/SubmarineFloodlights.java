/*
 * Collects the light beams the local client should draw and publishes them to FloodlightModel:
 * beams from other lit submarines, from other players' shining flashlights and from the local
 * player's own flashlight. The client tick recasts the others every UPDATE_TICKS ticks but
 * republishes every tick, so the own beam is checked each tick. publishChanges compares the new
 * list with the published one and publishes only past the thresholds or on a switch of spot
 * lighting mode. After a publish, the world sections touched by the old and new beams are marked
 * for rebuild. The helpers also expose lamp placement, casts and warning state to other client
 * code.
 */
package com.lorrato.abyssalascentcore.client.entity.submarine;

import com.lorrato.abyssalascentcore.client.item.flashlight.BeamLighting;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightAim;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightCone;
import com.lorrato.abyssalascentcore.client.item.flashlight.FlashlightSpot;
import com.lorrato.abyssalascentcore.items.UnderwaterFlashlightItem;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Gathers every beam visible to the local client (lit submarines and shining flashlights) for
 * {@link FloodlightModel}, and republishes only when a beam moved or turned past the thresholds,
 * changed reach or level, or the spot lighting mode switched. The affected world sections are then
 * marked for rebuild.
 */
@Mod.EventBusSubscriber(modid = "abyssalascentcore", value = Dist.CLIENT)
public final class SubmarineFloodlights {

    /**
     * Registry key an entity's type must have for isSubmarine to accept it.
     */
    private static final ResourceLocation SUBMARINE = new ResourceLocation("alexscaves", "submarine");

    /** Floodlight cone half-angle, in degrees. */
    public static final double HALF_ANGLE = 35.0;

    /** A held flashlight's cone half-angle — narrower than the submarine's. */
    public static final double FLASHLIGHT_HALF_ANGLE = 20.0;

    /** The held beam's reach in blocks — short of the submarine's, like its cone. */
    private static final double FLASHLIGHT_DISTANCE = 20;

    /** Start radius of the held beam's cone. */
    private static final double FLASHLIGHT_START_RADIUS = 0.55;

    /** Height of the lamps above the submarine's position. */
    private static final double LAMP_HEIGHT = 0.75;

    /** Distance of the lamps ahead of the submarine's position along its heading. */
    private static final double LAMP_FORWARD = 2.4;

    /** Ticks between re-casts of the other beams. */
    private static final int UPDATE_TICKS = 2;

    /** Re-emit only after a beam's origin moved more than this many blocks. */
    private static final double MOVE_THRESHOLD = 0.5;

    /** Re-emit only after the heading turns more than 3 degrees (cos threshold). */
    private static final double TURN_THRESHOLD_COS = java.lang.Math.cos(java.lang.Math.toRadians(3.0));

    /** Re-emit only after a reach changes by more than this many blocks. */
    private static final float REACH_THRESHOLD = 1.0f;

    /**
     * Client tick counter driving the recast every UPDATE_TICKS ticks.
     */
    private static int ticks;

    /** Beams from entities other than the local player. */
    private static List<FloodlightModel.Beam> others = List.of();

    /** Which spot lighting was active at the last publish, to catch a switch. */
    private static int spotsWere;

    private SubmarineFloodlights() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Runs on every END tick, before the null checks, and is given the level even when it is
        // null.
        FloodlightFade.fadeBeams(Minecraft.m_91087_().f_91073_);
        Minecraft minecraft = Minecraft.m_91087_();
        // Any graphics mode other than FAST selects the fancy model.
        FloodlightModel.setFancy(minecraft.f_91066_.m_232060_().m_231551_() != GraphicsStatus.FAST);
        ClientLevel level = minecraft.f_91073_;
        // Without a level or player, the others are dropped and an empty list is published.
        if (level == null || minecraft.f_91074_ == null) {
            others = List.of();
            FloodlightModel.publish(List.of());
            return;
        }
        // Others are recast only on every second tick, while republish runs every tick against the
        // cached others.
        if (++ticks % UPDATE_TICKS == 0) {
            others = othersBeams(level, minecraft.f_91074_);
        }
        republish();
    }

    /**
     * Publishes the other beams plus the local player's own flashlight beam when it is in this level;
     * only an actual change triggers a publish.
     */
    public static void republish() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return;
        List<FloodlightModel.Beam> next = new java.util.ArrayList<>(others);
        FloodlightModel.Beam own = FlashlightAim.beam();
        // The own beam is left out when its lens is in another level.
        if (own != null && own.lensLevel() == level) next.add(own);
        publishChanges(minecraft, level, next);
    }

    /**
     * Whether a new cast has moved or turned far enough from this beam. A beam seen through another
     * place has the origin and axis carried through first.
     */
    public static boolean movedFrom(FloodlightModel.Beam beam, Vec3 origin, Vec3 axis) {
        if (beam.through() != null) {
            origin = beam.through().place().apply(origin);
            // The carried axis is renormalized so the dot product below stays a cosine.
            axis = beam.through().direction().apply(axis).m_82541_();
        }
        // Comparing the squared distance with the squared threshold (0.25) avoids a square root,
        // so origins 0.6 blocks apart count as moved and 0.4 do not. The dot product against cos 3
        // degrees assumes both axes are unit length.
        return beam.origin().m_82557_(origin) > MOVE_THRESHOLD * MOVE_THRESHOLD
                || beam.axis().m_82526_(axis) < TURN_THRESHOLD_COS;
    }

    /** Casts fresh beams for every other lit submarine and every other player's shining flashlight. */
    private static List<FloodlightModel.Beam> othersBeams(ClientLevel level, Player self) {
        List<FloodlightModel.Beam> next = new java.util.ArrayList<>();
        Entity ridden = litSubmarine(self);
        for (Entity entity : level.m_104735_()) {
            // The player's own lit submarine is skipped here. An unlit one is skipped by lightsOn
            // anyway, since litSubmarine then returns null.
            if (entity == ridden || !isSubmarine(entity) || !lightsOn(entity)) continue;
            Vec3[] lamps = lampsAndAim(entity, 1.0F);
            next.add(submarineBeam(level, entity, lamps[0], lamps[1]));
        }
        for (Player holder : level.m_6907_()) {
            // Self is skipped because republish adds the own flashlight beam from FlashlightAim.
            if (holder == self || !UnderwaterFlashlightItem.shining(holder)) continue;
            next.add(flashlightBeam(level, holder));
        }
        return next;
    }

    private static FloodlightModel.Beam flashlightBeam(ClientLevel level, Player holder) {
        Vec3[] lens = FlashlightCone.lens(holder);
        // Without a lens pair, a position and direction taken from the holder entity itself are
        // used instead.
        Vec3 from = lens != null ? lens[0] : holder.m_146892_();
        Vec3 aim = lens != null ? lens[1] : holder.m_20252_(1.0f);
        return flashlightBeam(level, holder, from, aim);
    }

    /** The submarine the player rides with its lights on, else null. */
    @Nullable
    public static Entity litSubmarine(Player player) {
        Entity vehicle = player.m_20202_();
        return vehicle != null && isSubmarine(vehicle) && lightsOn(vehicle) ? vehicle : null;
    }

    /** The lamp position and its firing direction — the pilot's look axis, the body's heading as the fallback. */
    public static Vec3[] lampsAndAim(Entity submarine, float partialTick) {
        // The heading comes from the submarine's two rotation angles at partialTick. The lamps sit
        // LAMP_HEIGHT above it and LAMP_FORWARD ahead along the heading; for example, a submarine
        // at (0, 64, 0) heading along +z puts them at (0, 64.75, 2.4).
        Vec3 ahead = Vec3.m_82498_(submarine.m_5686_(partialTick), submarine.m_5675_(partialTick));
        Vec3 lamps = submarine.m_20318_(partialTick).m_82520_(0, LAMP_HEIGHT, 0)
                .m_82549_(ahead.m_82490_(LAMP_FORWARD));
        // When the passenger this call returns is a Player, that player's direction aims the beam;
        // anything else falls back to the heading.
        Vec3 aim = submarine.m_146895_() instanceof Player pilot
                ? pilot.m_20252_(partialTick) : ahead;
        return new Vec3[] { lamps, aim };
    }

    /** The cone lit from the lamps atop the hull. */
    public static FloodlightModel.Beam submarineBeam(ClientLevel level, Entity submarine, Vec3 lamps, Vec3 aim) {
        // Runs the prepared cast at once, on the calling thread.
        return submarineCast(level, submarine, lamps, aim).get();
    }

    public static FloodlightModel.Beam flashlightBeam(ClientLevel level, Player holder, Vec3 from, Vec3 aim) {
        return flashlightCast(level, holder, from, aim).get();
    }

    /** Prepares a submarine's cast; the supplier yields the finished beam, reaching 32 blocks. */
    public static Supplier<FloodlightModel.Beam> submarineCast(
            ClientLevel level, Entity submarine, Vec3 lamps, Vec3 aim) {
        // The submarine cone is prepared from the centre of its bounding box, with a zero start
        // radius and the submarine's entity id.
        return FloodlightCast.prepare(level,
                submarine.m_20191_().m_82399_(), lamps, aim,
                HALF_ANGLE, 0, 32, submarine.m_19879_(), false);
    }

    public static Supplier<FloodlightModel.Beam> flashlightCast(
            ClientLevel level, Player holder, Vec3 from, Vec3 aim) {
        // The flashlight cast is the same, with the narrower angle, the 0.55 start radius and the
        // 20-block reach.
        return FloodlightCast.prepare(level,
                holder.m_146892_(), from, aim,
                FLASHLIGHT_HALF_ANGLE, FLASHLIGHT_START_RADIUS, FLASHLIGHT_DISTANCE,
                holder.m_19879_(), true);
    }

    /**
     * Publishes only when the spot lighting switched or a beam changed. Affected world sections are the
     * union of old and new, so a moved beam clears its former area.
     */
    private static void publishChanges(
            Minecraft minecraft, ClientLevel level, List<FloodlightModel.Beam> cast) {
        List<FloodlightModel.Beam> next = withBeyond(cast);
        // Read before publishing, so the old beams' sections can still be rebuilt below.
        List<FloodlightModel.Beam> previous = FloodlightModel.beams();
        // BeamLighting takes precedence: 2 when it is active, else 1 for FlashlightSpot, else 0.
        int spots = BeamLighting.active()
                ? 2 : FlashlightSpot.active() ? 1 : 0;
        boolean switched = spots != spotsWere;
        if (!switched && !changed(previous, next)) return;
        FloodlightModel.publish(next);
        spotsWere = spots;
        // Without a switch only beams whose fill is on need their sections rebuilt; after a switch,
        // every beam's sections do.
        LongSet sections = new LongOpenHashSet();
        for (FloodlightModel.Beam beam : previous) {
            // Old beams from another level are left out of the rebuild.
            if (beam.level() == level && (switched || FloodlightModel.fillOn(beam))) {
                sections.addAll(beam.sections());
            }
        }
        for (FloodlightModel.Beam beam : next) {
            if (!switched && !FloodlightModel.fillOn(beam)) continue;
            sections.addAll(beam.sections());
        }
        LongIterator uns = sections.iterator();
        while (uns.hasNext()) {
            long section = uns.nextLong();
            // Each packed section is unpacked to x, y and z and handed to the level renderer to be
            // marked for rebuild.
            minecraft.f_91060_.m_109770_(
                    SectionPos.m_123213_(section), SectionPos.m_123225_(section),
                    SectionPos.m_123230_(section));
        }
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out empties both the cached others and the published list, and clears the fades.
        others = List.of();
        FloodlightModel.publish(List.of());
        FloodlightFade.clear();
    }

    /** Each beam followed by its beyond beam, if it has one. */
    private static List<FloodlightModel.Beam> withBeyond(List<FloodlightModel.Beam> beams) {
        List<FloodlightModel.Beam> all = new java.util.ArrayList<>(beams.size());
        for (FloodlightModel.Beam beam : beams) {
            // A beyond beam directly follows its parent, which keeps the order stable for the
            // pairwise comparison in changed.
            all.add(beam);
            if (beam.beyond() != null) all.add(beam.beyond());
        }
        return all;
    }

    /** Whether any beam changed level, or moved, turned or changed reach past the thresholds. */
    private static boolean changed(List<FloodlightModel.Beam> before, List<FloodlightModel.Beam> after) {
        // Beams are paired by index, so a different count or order counts as a change even with
        // the same beams.
        if (before.size() != after.size()) return true;
        for (int i = 0; i < before.size(); i++) {
            FloodlightModel.Beam a = before.get(i);
            FloodlightModel.Beam b = after.get(i);
            if (a.level() != b.level()) return true;
            if (a.origin().m_82557_(b.origin()) > MOVE_THRESHOLD * MOVE_THRESHOLD) return true;
            if (a.axis().m_82526_(b.axis()) < TURN_THRESHOLD_COS) return true;
            float[] ra = a.reach();
            float[] rb = b.reach();
            for (int k = 0; k < ra.length; k++) {
                // Example: reaches of 10.0 and 11.2 differ by 1.2 and trigger a publish, while
                // 10.0 and 10.8 do not. The loop walks the earlier beam's reach array.
                if (Math.abs(ra[k] - rb[k]) > REACH_THRESHOLD) return true;
            }
        }
        return false;
    }

    public static boolean isSubmarine(Entity entity) {
        // Compares the registry key of the entity's type with SUBMARINE.
        return SUBMARINE.equals(ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()));
    }

    /** The submarine's warning brightness: 1 while the warning is in its lit half, else 0. */
    public static float alert(Entity submarine, float partialTick) {
        // partialTick is not used; the warning is either fully lit or dark.
        return SubmarineAlertView.lit(submarine) ? 1.0f : 0.0f;
    }

    /** Beam opacity; see {@link FloodlightFade}. */
    public static float beamFade(Entity submarine, float partialTick) {
        return FloodlightFade.beamFade(submarine, partialTick);
    }

    /** Whether a warning is running for this submarine. */
    public static boolean isAlerted(Entity submarine) {
        return SubmarineAlertView.underway(submarine);
    }

    static int damageLevel(Entity submarine) {
        return SubmarineReflection.damageLevel(submarine);
    }

    static boolean lightsOn(Entity submarine) {
        return SubmarineReflection.lightsOn(submarine);
    }
}
