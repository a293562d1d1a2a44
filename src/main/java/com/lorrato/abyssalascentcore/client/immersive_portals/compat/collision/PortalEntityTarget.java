/*
 * Works out which entity the crosshair points at in a dimension other than the client's current
 * one, and keeps it as a dimension key plus entity id that get and entity read until the next
 * update. Two routes are tried. If StackAim holds a ray across the stack seam, entities are picked
 * along that ray in the far world. Otherwise an immersive portals raytrace finds the portal in
 * view, and the rest of the reach is carried through it. A nearer hit on this side leaves the
 * target null, and so does a nearer remote block on the seam route.
 */
package com.lorrato.abyssalascentcore.client.immersive_portals.compat.collision;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.ClientWorldLoader;
import qouteall.imm_ptl.core.block_manipulation.BlockManipulationClient;
import qouteall.imm_ptl.core.portal.PortalUtils;

public final class PortalEntityTarget {

    /**
     * Cleared at the start of every update, so it never outlives one pass; null means no entity
     * was found across a seam or portal.
     */
    private static Target target;

    private PortalEntityTarget() {}

    public static Target get() {
        return target;
    }

    public static void update(float partialTick) {
        target = null;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;

        Vec3 cameraPos = mc.f_91074_.m_20299_(partialTick);
        Vec3 lookVec = mc.f_91074_.m_20252_(partialTick);
        double reach = mc.f_91074_.getEntityReach();

        HitResult ownHit = mc.f_91077_;
        // Distance from the eye to the current crosshair hit; a miss counts as infinitely far so
        // anything across may win. If StackAim has replaced the crosshair hit with a miss at the
        // seam, this is Double.MAX_VALUE too.
        double ownDistance = ownHit == null || ownHit.m_6662_() == HitResult.Type.MISS
                ? Double.MAX_VALUE
                : ownHit.m_82450_().m_82554_(cameraPos);

        // across the stack seam, entities are picked along StackAim's ray in the far dimension
        StackAim.Ray across = StackAim.ray();
        // Once a seam ray exists the portal route is never tried, even when no entity is found.
        if (across != null) {
            // something on this side is hit before the seam; the epsilon hands a tie to it
            if (ownDistance < across.begin() - 0.001) return;
            try {
                // the far-side ray runs from the seam for the rest of the reach
                Vec3 until = across.from().m_82549_(across.to()
                        .m_82546_(across.from()).m_82541_()
                        .m_82490_(Math.max(0, reach - across.begin())));
                // Example: reach 3 and begin 1.2 leave 1.8 blocks, so until lies 1.8 blocks from
                // the seam point along the carried direction; the search box is the segment's
                // bounds grown by one block on every side.
                AABB ray = new AABB(across.from(), until).m_82400_(1);
                EntityHitResult entity = ProjectileUtil.m_37304_(across.world(),
                        mc.f_91074_, across.from(), until, ray,
                        e -> !e.m_5833_() && e.m_6087_());
                if (entity == null) return;
                // Measured from the seam point in the far world, like the remote block distance it
                // is compared with.
                double entityDistance = entity.m_82450_().m_82554_(across.from());
                // a remote block in front of the entity wins
                if (BlockManipulationClient.isPointingToPortal()
                        && BlockManipulationClient.remoteHitResult != null
                        && BlockManipulationClient.remoteHitResult.m_82450_()
                            .m_82554_(across.from()) < entityDistance) return;
                // Stored with the far world's dimension key because the id is only looked up
                // within that one level.
                target = new Target(across.world().m_46472_(), entity.m_82443_().m_19879_());
            } catch (RuntimeException | LinkageError ignored) {
                target = null;
            }
            return;
        }

        try {
            PortalUtils.raytracePortalFromEntityView(mc.f_91074_, partialTick, reach,
                    true, p -> p.isInteractableBy(mc.f_91074_)).ifPresent(pair -> {
                Vec3 pos = pair.getSecond();
                double distance = pos.m_82554_(cameraPos);
                // The portal lies beyond the crosshair hit, so this side blocks the view and
                // target stays null.
                if (distance > ownDistance) return;

                var targetLevel = ClientWorldLoader.getOptionalWorld(pair.getFirst().dimensionTo);
                if (targetLevel == null) return;

                // The points on the eye ray at the portal distance and at full reach are mapped
                // through the portal, so the far segment covers only the reach left after the
                // portal.
                Vec3 fromPoint = pair.getFirst().transformPoint(cameraPos.m_82549_(lookVec.m_82490_(distance)));
                Vec3 toPoint = pair.getFirst().transformPoint(cameraPos.m_82549_(lookVec.m_82490_(reach)));
                AABB ray = new AABB(fromPoint, toPoint).m_82400_(1);
                EntityHitResult entity = ProjectileUtil.m_37304_(targetLevel,
                        mc.f_91074_, fromPoint, toPoint, ray,
                        e -> !e.m_5833_() && e.m_6087_());
                if (entity != null) {
                    target = new Target(targetLevel.m_46472_(), entity.m_82443_().m_19879_());
                }
            });
        } catch (RuntimeException | LinkageError ignored) {
            // show no entity rather than crash the client
            target = null;
        }
    }

    /** Resolves the target in the client level it was found in. */
    public static Entity entity() {
        // Read once into a local so the null check and the lookup see the same value.
        Target t = target;
        if (t == null) return null;
        var level = ClientWorldLoader.getOptionalWorld(t.dimension());
        // Null when the far world is not loaded on the client or the id no longer names an entity
        // there.
        return level == null ? null : level.m_6815_(t.entityId());
    }

    public record Target(ResourceKey<Level> dimension, int entityId) {}
}
