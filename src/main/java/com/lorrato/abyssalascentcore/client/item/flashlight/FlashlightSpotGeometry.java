/*
 * Works out, for one beam, every value FlashlightSpot feeds the shaders, and the screen box its
 * cone covers. lit moves a held or submarine lamp to its current pose and carries it through the
 * beam's portal if it has one. It then sets the strength from whether the point just past the
 * portal is in water, and returns positions relative to the camera. screenArea projects the cone's
 * origin and a ring around its far end, and bounds the result in normalized device coordinates;
 * drawBeam draws that box as its quad.
 */
package com.lorrato.abyssalascentcore.client.item.flashlight;

import com.lorrato.abyssalascentcore.client.entity.submarine.FloodlightModel;
import com.lorrato.abyssalascentcore.client.entity.submarine.LensDepth;
import com.lorrato.abyssalascentcore.client.entity.submarine.SubmarineFloodlights;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Where a beam's light falls and what bounds it, worked out relative to the camera.
 */
public final class FlashlightSpotGeometry {

    private FlashlightSpotGeometry() {}

    /**
     * The beam's lens frame relative to the camera: origin with the depth tangent,
     * axis with the depth size, then across and up.
     */
    private static float[] lensFrame(final FloodlightModel.Beam beam, final Vec3 camera) {
        // Sixteen floats forming four vec4s, in the order drawBeam reads them into LensOrigin,
        // LensAxis, LensAcross and LensUp. The last two have w 0.
        final LensDepth depth = beam.depth();
        final Vec3 at = beam.origin().m_82546_(camera);
        return new float[] {
                (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_, (float) depth.tan(),
                (float) beam.axis().f_82479_, (float) beam.axis().f_82480_, (float) beam.axis().f_82481_, depth.size(),
                (float) beam.across().f_82479_, (float) beam.across().f_82480_, (float) beam.across().f_82481_, 0.0F,
                (float) beam.up().f_82479_, (float) beam.up().f_82480_, (float) beam.up().f_82481_, 0.0F
        };
    }

    private static final float FLASHLIGHT_BRIGHTNESS = 1.75F;

    /**
     * Strength share when the lens is out of water.
     */
    private static final float AIR_SHARE = 0.5F;

    private static final int RIM_POINTS = 16;

    /**
     * How far past the portal plane the lens is tested and the beam clipped.
     */
    private static final float PAST_PORTAL = 0.01F;


    /**
     * Falls back to the beam's stored origin and axis when the owner is missing or is neither a
     * player nor a submarine.
     */
    static FlashlightSpot.Lit lit(final ClientLevel level, final FloodlightModel.Beam beam, final Vec3 camera) {
        Vec3 origin = beam.origin();
        Vec3 axis = beam.axis();

        // A held or mounted lamp is placed where it is now, moved through the portal
        // when the beam passes one.
        final FloodlightModel.Through through = beam.through();
        Minecraft client = Minecraft.m_91087_();
        final ClientLevel ownerLevel = through != null ? through.from() : level;
        // -1 marks a beam with no owner. Otherwise the owner is looked up in through.from() when a
        // portal is crossed, and in the given level when not.
        final Entity owner = beam.owner() == -1 ? null : ownerLevel.m_6815_(beam.owner());
        Vec3[] now = null;
        if (owner instanceof Player holder) {
            // The local player's lamp follows the interpolated eye; other players use their lens.
            final float partial = client.getPartialTick();
            // The local player's lamp uses partial-tick interpolated eye and rotation values, so
            // it matches this frame's view rather than the last tick.
            now = holder == Minecraft.m_91087_().f_91074_
                    ? FlashlightCone.lensAt(holder, holder.m_20299_(partial),
                    holder.m_5675_(partial), holder.m_5686_(partial))
                    : FlashlightCone.lens(holder);
        }
        else if (owner != null && SubmarineFloodlights.isSubmarine(owner))
            now = SubmarineFloodlights.lampsAndAim(owner, Minecraft.m_91087_().getPartialTick());

        if (now != null) {
            // now[0] is the position and now[1] the direction. A portal maps both, and the
            // direction is normalized again after mapping.
            origin = through != null ? through.place().apply(now[0]) : now[0];
            axis = through != null
                    ? through.direction().apply(now[1]).m_82541_()
                    : now[1];
        }
        final FlashlightSpot.Voxels voxels = FlashlightSpotVoxels.voxelsOf(beam);

        final BoundingBox box = beam.box();
        // past is how far along the axis the far portal plane lies. Water is tested PAST_PORTAL
        // beyond it, or that far beyond the lens when there is no portal.
        double past = through != null ? pastPortal(origin, axis, through) : 0.0D;
        boolean lensWet = wet(level, origin.m_82549_(axis.m_82490_(past + PAST_PORTAL)));
        // For example, a spot-only beam whose lens is dry gets 1.75 × 0.5 = 0.875, and a wet beam
        // that is not spot-only gets 1.0.
        final float strength = (beam.spotOnly() ? FlashlightSpotGeometry.FLASHLIGHT_BRIGHTNESS : 1.0F)
                * (lensWet ? 1.0F : FlashlightSpotGeometry.AIR_SHARE);

        // The camera minus the box's three corner values, so a camera-relative point plus this
        // offset lands in the voxel box's coordinates.
        final float[] voxelOffset = new float[] {
                (float) (camera.f_82479_ - box.m_162395_()),
                (float) (camera.f_82480_ - box.m_162396_()),
                (float) (camera.f_82481_ - box.m_162398_())
        };
        final float[] clip = clipPlane(through, camera);

        // The origin is made camera-relative; the axis is a direction and stays as it is.
        return new FlashlightSpot.Lit(origin.m_82546_(camera), axis, (float) beam.tanHalf(), (float) beam.distance(),
                voxels, voxelOffset, clip, strength, lensFrame(beam, camera));
    }

    /**
     * Whether a point is in water, below the fluid's surface.
     */
    private static boolean wet(final ClientLevel level, final Vec3 from) {
        final BlockPos fromPos = BlockPos.m_274446_(from);
        final FluidState fluid = level.m_6425_(fromPos);
        return fluid.m_205070_(FluidTags.f_13131_)
                && from.f_82480_ <= fromPos.m_123342_() + fluid.m_76155_(level, fromPos);
    }

    /**
     * Solves for the point where origin + axis × t meets the far plane. With the axis along the
     * normal and the plane 2 units ahead, t is 2. Grazing or opposite axes (dot below 0.0001)
     * return 0, and planes behind the origin are clamped to 0.
     */
    private static double pastPortal(final Vec3 origin, final Vec3 axis, final FloodlightModel.Through through) {
        final double towards = axis.m_82526_(through.farNormal());
        if (towards < 0.0001D) return 0.0D;
        return Math.max(0.0D, through.farPlace().m_82546_(origin).m_82526_(through.farNormal()) / towards);
    }

    private static float[] clipPlane(@Nullable final FloodlightModel.Through through, final Vec3 camera) {
        // With no portal, the plane (0, 0, 0, 1) evaluates to 1 at every point.
        if (through == null) return new float[] { 0.0F, 0.0F, 0.0F, 1.0F };
        final Vec3 normal = through.farNormal();
        // For example, with normal (0,0,1), the plane at z 10 and the camera at z 4, the offset is
        // −6 − 0.01 = −6.01. Normal·p + offset is then zero at camera-relative z 6.01, PAST_PORTAL
        // beyond the plane.
        final double offset = -normal.m_82526_(through.farPlace().m_82546_(camera)) - PAST_PORTAL;
        return new float[] { (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_, (float) offset };
    }

    /**
     * The cone's box in normalized device coordinates, from its origin and a ring of
     * points around its far end; the whole screen when a point is behind the camera,
     * null when the box is empty.
     */
    @Nullable
    static float[] screenArea(final Matrix4f toScreen, final Vec3 origin, final Vec3 axis,
                              final double tanHalf, final double distance) {
        // A frame around the axis no matter which way it points.
        Vec3 across = axis.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // When the axis is almost vertical, its cross product with straight up nearly vanishes, so
        // the x axis is used to build the frame instead.
        if (across.m_82556_() < 1.0E-4D) across = new Vec3(1.0D, 0.0D, 0.0D);
        across = across.m_82541_();
        final Vec3 up = across.m_82537_(axis).m_82541_();
        // Dividing by cos(π/16) pushes the 16-sided ring outward so its edges enclose the true
        // circle. For example, distance 10 and tanHalf 0.5 give a circle radius of 5 and a rim of
        // about 5.098.
        final double rim = distance * tanHalf / Math.cos(Math.PI / RIM_POINTS);

        final Vec3 farCentre = origin.m_82549_(axis.m_82490_(distance));
        final float[] area = { Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE };

        // A point behind the camera: cover the whole screen.
        if (!onScreen(toScreen, origin, area)) return new float[] { -1.0F, -1.0F, 1.0F, 1.0F };
        for (int i = 0; i < RIM_POINTS; i++) {
            final double turn = 2.0D * Math.PI * i / RIM_POINTS;
            final Vec3 point = farCentre
                    .m_82549_(across.m_82490_(Math.cos(turn) * rim))
                    .m_82549_(up.m_82490_(Math.sin(turn) * rim));
            // If even one ring point cannot be projected, the whole screen is returned, because a
            // partial box could cut off part of the cone.
            if (!onScreen(toScreen, point, area)) return new float[] { -1.0F, -1.0F, 1.0F, 1.0F };
        }
        // Clamped to the screen. A box lying wholly off one side collapses; for example, x from
        // 1.2 to 1.5 becomes 1 to 1, and null is returned.
        area[0] = Math.max(-1.0F, area[0]);
        area[1] = Math.max(-1.0F, area[1]);
        area[2] = Math.min(1.0F, area[2]);
        area[3] = Math.min(1.0F, area[3]);
        return area[0] >= area[2] || area[1] >= area[3] ? null : area;
    }

    private static boolean onScreen(final Matrix4f toScreen, final Vec3 point, final float[] area) {
        final Vector4f clip = toScreen.transform(new Vector4f(
                (float) point.f_82479_, (float) point.f_82480_, (float) point.f_82481_, 1.0F));
        // A w of 0.05 or less counts as behind or too close to the camera, where dividing by w
        // would flip or blow up the position. The box may already hold earlier points, but callers
        // then return the full screen.
        if (clip.w() <= 0.05F) return false;
        final float x = clip.x() / clip.w();
        final float y = clip.y() / clip.w();
        area[0] = Math.min(area[0], x);
        area[1] = Math.min(area[1], y);
        area[2] = Math.max(area[2], x);
        area[3] = Math.max(area[3], y);
        return true;
    }
}
