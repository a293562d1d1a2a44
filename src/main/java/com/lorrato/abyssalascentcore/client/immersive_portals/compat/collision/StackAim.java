/*
 * Carries the crosshair ray of a camera inside this level's stack range across the range's top or
 * bottom plane into the dimension StackSpace reports beyond it, and stores it until the next
 * update. When no immersive portals portal is pointed at, it also traces blocks and entities on
 * the far side and rewrites the client's crosshair hit. A far block becomes immersive portals'
 * remote target. A far creature, or a near-side block behind the seam, turns the local hit into a
 * miss at the seam. Every update first clears the ray, and any exception leaves it cleared for
 * that tick.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision;

import com.lorrato.abyssalascentcore.depth.stack.StackSpace;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.block_manipulation.BlockManipulationClient;

public final class StackAim {

    /**
     * Tolerance in blocks: a hit nearer than the seam by less than this counts as at the seam, not
     * on this side.
     */
    private static final double BEFORE = 0.001;

    /**
     * Null means no seam lies within reach in the look direction.
     */
    private static Ray ray;

    private StackAim() {}

    /**
     * The crosshair ray carried into the range's other dimension, or null. It starts at the seam.
     */
    public static Ray ray() {
        return ray;
    }

    public static void update(float partialTick) {
        ray = null;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91072_ == null) return;
        try {
            aim(mc, partialTick);
        } catch (RuntimeException | LinkageError ignored) {
            // drop the aim for this tick rather than crash the client
            ray = null;
        }
    }

    private static void aim(Minecraft mc, float partialTick) {
        ClientLevel level = mc.f_91073_;
        // The ray starts at the render camera's position, while its direction comes from the
        // player's view.
        Vec3 from = mc.f_91063_.m_109153_().m_90583_();
        Vec3 look = mc.f_91074_.m_20252_(partialTick);
        // The longer of block reach and entity reach bounds the seam search; far block hits are
        // later held to block reach alone.
        double reach = Math.max(mc.f_91072_.m_105286_(), mc.f_91074_.getEntityReach());
        // A ray level with the planes never meets them, and the division below would blow up.
        if (Math.abs(look.f_82480_) < 1.0E-6) return;

        int[] range = StackSpace.range(level);
        if (StackSpace.inside(level, from.f_82480_)) {
            // only a camera inside the range aims across its seam
            double plane = look.f_82480_ > 0 ? range[1] : range[0];
            // Distance along the unit look vector to the plane. Example: camera y 62, top plane 64
            // and look y 0.8 give begin 2.5, inside a reach of 4.5; with look y 0.25 begin is 8
            // and no ray is made.
            double begin = (plane - from.f_82480_) / look.f_82480_;
            // A plane behind the camera or beyond reach gives no ray.
            if (!(begin < 0) && !(begin > reach)) {
                // Looking up, the crossing is looked up at the plane height itself; looking down,
                // it is looked up half a block below the lower plane.
                StackSpace.Across crossing = StackSpace.across(level,
                        look.f_82480_ > 0 ? plane : plane - 0.5);
                if (crossing != null) {
                    var far = ClientWorldLoader.getOptionalWorld(crossing.dimension());
                    if (far != null) {
                        Vec3 onPlane = from.m_82549_(look.m_82490_(begin));
                        // crossing.vec maps near-side points into the far dimension's coordinates,
                        // both the seam point and the reach end.
                        Vec3 start = crossing.vec(onPlane);
                        Vec3 end = crossing.vec(from.m_82549_(look.m_82490_(reach)));
                        // Stored before the portal check, so the seam ray is available to
                        // PortalEntityTarget even while a portal is pointed at.
                        ray = new Ray(far, start, end, begin);
                        // While immersive portals already points through a portal, its remote
                        // target and the crosshair hit are left untouched.
                        if (!BlockManipulationClient.isPointingToPortal()) {
                            HitResult ownHit = mc.f_91077_;
                            if (!thisSideFirst(mc, level, from, onPlane, begin, ownHit)) {
                                BlockHitResult hit = far.m_45547_(new ClipContext(start, end,
                                        ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, mc.f_91074_));
                                // Far-side distances are begin plus the distance from the seam
                                // point, so they compare with near-side distances measured from
                                // the camera.
                                double blockDistance = hit.m_6662_() == HitResult.Type.MISS
                                        ? Double.MAX_VALUE
                                        : begin + hit.m_82450_().m_82554_(start);
                                // A far block counts only within block reach and only if its state
                                // is not air.
                                boolean blockHit = hit.m_6662_() != HitResult.Type.MISS
                                        && blockDistance <= mc.f_91072_.m_105286_()
                                        && !far.m_8055_(hit.m_82425_()).m_60795_();
                                EntityHitResult creature = creature(mc, far, start, end);
                                // The creature must be nearer than the far block; with no far
                                // block hit, blockDistance is infinite and any creature wins.
                                if (creature != null
                                        && begin + creature.m_82450_().m_82554_(start) < blockDistance) {
                                    // a creature stands in front of the far block
                                    mc.f_91077_ = missed(from, onPlane);
                                } else if (!blockHit) {
                                    // a block hit outside the range on this side lies behind the seam
                                    if (ownHit instanceof BlockHitResult bhit
                                            && bhit.m_6662_() != HitResult.Type.MISS
                                            && !StackSpace.inside(level, bhit.m_82425_().m_123342_())) {
                                        mc.f_91077_ = missed(from, onPlane);
                                    }
                                } else {
                                    // the far block becomes imm ptl's remote target
                                    BlockManipulationClient.remotePointedDim = crossing.dimension();
                                    BlockManipulationClient.remoteHitResult = hit;
                                    // The local hit becomes a miss so it no longer names a
                                    // near-side target while the remote block is targeted.
                                    mc.f_91077_ = missed(from, onPlane);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Whether something in this dimension, inside the range, is hit before the seam.
     */
    private static boolean thisSideFirst(Minecraft mc, ClientLevel level, Vec3 from, Vec3 onPlane,
                                         double begin, HitResult ownHit) {
        // A non-block hit, such as an entity, counts wherever it is; a block hit counts only when
        // its y lies inside the range.
        if (ownHit != null && ownHit.m_6662_() != HitResult.Type.MISS
                && ownHit.m_82450_().m_82554_(from) < begin - BEFORE
                && (!(ownHit instanceof BlockHitResult bhit)
                    || StackSpace.inside(level, bhit.m_82425_().m_123342_()))) {
            return true;
        }
        // Even when the crosshair hit does not decide, a block in this level between the camera
        // and the seam point, inside the range, still wins.
        BlockHitResult ownSide = level.m_45547_(new ClipContext(from, onPlane, ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE, mc.f_91074_));
        return ownSide.m_6662_() != HitResult.Type.MISS
                && ownSide.m_82450_().m_82554_(from) < begin - BEFORE
                && StackSpace.inside(level, ownSide.m_82425_().m_123342_());
    }

    private static EntityHitResult creature(Minecraft mc, ClientLevel far, Vec3 start, Vec3 end) {
        // Picks the entity along start to end in the far world, searching the segment's bounds
        // grown by one block; null when there is none.
        return ProjectileUtil.m_37304_(far, mc.f_91074_, start, end,
                new AABB(start, end).m_82400_(1),
                e -> !e.m_5833_() && e.m_6087_());
    }

    private static BlockHitResult missed(Vec3 from, Vec3 seam) {
        // A miss-type hit at the seam clears the local target. Example: from (0,62,0) to seam
        // (0,64,1) gives along (0,2,1), whose nearest direction is up, and the block position is
        // the one containing the seam point.
        Vec3 along = seam.m_82546_(from);
        return BlockHitResult.m_82426_(seam,
                Direction.m_122366_(along.f_82479_, along.f_82480_, along.f_82481_), BlockPos.m_274446_(seam));
    }

    /** A ray from the seam, already carried into {@link #world()}. */
    public record Ray(ClientLevel world, Vec3 from, Vec3 to, double begin) {}
}
