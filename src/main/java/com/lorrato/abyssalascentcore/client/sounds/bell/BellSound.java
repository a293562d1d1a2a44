/*
 * Plays a tickable, non-attenuated sound whose loudness comes from BellLoudness at the camera's
 * distance to a fixed position, and whose position is chosen again on every tick. play constructs
 * the sound and hands it on. The constructor and each tick then call place, which uses block ray
 * casts to find a reachable point on or around the line to the target and eases the stored
 * position toward it. Once no world is loaded, ticks take the other branch instead of placing.
 */
package com.lorrato.abyssalascentcore.client.sounds.bell;

import com.lorrato.abyssalascentcore.items.tracker.BellLoudness;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A bell sound heard from a structure: its volume follows the distance to the
 * structure, and it plays from a clear spot near the listener in the
 * structure's direction (see {@link #place}).
 */
public final class BellSound extends AbstractTickableSoundInstance {

    /** Farthest from the listener the sound is placed. */
    private static final double AHEAD = 6.0;

    /** Angles, in degrees, tried away from the straight direction toward the structure. */
    private static final double[] TILTS = {0.0, 20.0, 40.0, 60.0, 80.0};

    /** Directions tried around each non-zero angle of {@link #TILTS}. */
    private static final int WAYS_ROUND = 8;

    /** Share of the way from where it is to where it is wanted that it covers per tick. */
    private static final double GLIDE = 0.35;

    /** Where the bell is. */
    private final Vec3 structure;

    /** Where the sound is, eased between ticks; null before the first placement. */
    private Vec3 placed;

    private BellSound(SoundEvent sound, Vec3 structure) {
        super(sound, SoundSource.PLAYERS, SoundInstance.m_235150_());
        this.structure = structure;
        this.f_119578_ = false;
        this.f_119582_ = false;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        // Placing in the constructor gives the sound a volume and position before its first tick,
        // and sets placed so that later ticks ease from it.
        place();
    }

    /** Plays the sound for a structure at the given position, if a world is loaded. */
    public static void play(Vec3 structure, ResourceLocation sound) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return; // no world to be heard in
        mc.m_91106_().m_120367_(new BellSound(SoundEvent.m_262824_(sound), structure));
    }

    @Override
    public void m_7788_() {
        // Checked on every tick because placement casts rays through the world; without a world,
        // blocked would dereference a null level.
        if (Minecraft.m_91087_().f_91073_ == null) m_119609_();
        else place();
    }

    /**
     * Sets the volume from the distance between the camera and the structure,
     * and moves the sound toward a clear spot at most {@link #AHEAD} blocks away
     * in the structure's direction.
     */
    private void place() {
        Vec3 player = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        Vec3 toward = structure.m_82546_(player);
        double distance = toward.m_82553_();
        this.f_119573_ = BellLoudness.volumeAt(distance);

        // standing on it leaves no direction to look in
        Vec3 wanted = distance < 0.0001 ? player
                : clearSpot(player, toward.m_82541_(), Math.min(AHEAD, distance));
        // ease, not jump, so turning the camera does not make it pop
        placed = placed == null ? wanted : placed.m_165921_(wanted, GLIDE);
        this.f_119575_ = placed.f_82479_;
        this.f_119576_ = placed.f_82480_;
        this.f_119577_ = placed.f_82481_;
    }

    /**
     * A point {@code length} from the listener that a ray can reach: the
     * straight direction first, then directions tilted around it, tilt by
     * tilt. When all are blocked, a point just short of the wall in the
     * straight direction.
     */
    private static Vec3 clearSpot(Vec3 player, Vec3 direction, double length) {
        // a near-vertical direction has no usable cross product with "up"
        Vec3 side = Math.abs(direction.f_82480_) > 0.99
                ? new Vec3(1.0, 0.0, 0.0)
                : direction.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        // side and up are both perpendicular, or nearly so, to direction, so together they span
        // the ring of directions tilted around it.
        Vec3 up = direction.m_82537_(side);

        for (double degrees : TILTS) {
            // That makes at most 1 + 4 × 8 = 33 rays per call before the fallback ray.
            int ways = degrees == 0.0 ? 1 : WAYS_ROUND; // straight ahead is tried once
            for (int way = 0; way < ways; way++) {
                double angle = 2.0 * Math.PI * way / ways;
                double tilt = Math.toRadians(degrees);
                Vec3 across = side.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle)));
                // Direction and across are orthogonal unit vectors, so the cos/sin mix stays about
                // unit length and every spot lies about length blocks from the player.
                Vec3 candidate = direction.m_82490_(Math.cos(tilt)).m_82549_(across.m_82490_(Math.sin(tilt)));
                Vec3 spot = player.m_82549_(candidate.m_82490_(length));
                // The first reachable spot wins, so smaller tilts are always preferred over larger
                // ones.
                if (blocked(player, spot) == null) return spot;
            }
        }

        // every direction is blocked: stop just short of the wall straight ahead
        Vec3 hitWall = blocked(player, player.m_82549_(direction.m_82490_(length)));
        // Backs off from the hit point by 0.5 blocks, or by the whole distance when the wall is
        // nearer than that, which puts the sound back at the player.
        return hitWall == null ? player.m_82549_(direction.m_82490_(length))
                : hitWall.m_82546_(direction.m_82490_(Math.min(0.5, hitWall.m_82554_(player))));
    }

    /** Where a block stops the ray between the two points, or null when nothing does. */
    private static Vec3 blocked(Vec3 player, Vec3 spot) {
        Minecraft mc = Minecraft.m_91087_();
        // Only collision shapes stop the ray and fluids are ignored, so water never counts as
        // blocking.
        BlockHitResult hit = mc.f_91073_.m_45547_(new ClipContext(player, spot, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, mc.f_91074_));
        return hit.m_6662_() == HitResult.Type.MISS ? null : hit.m_82450_();
    }
}
