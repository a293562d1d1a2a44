// Stand-in for Minecraft's ProjectileUtil: finds the first entity a line segment hits.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> clip = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (clip.isPresent()) {
                double d = from.m_82557_(clip.get());
                if (d < best) {
                    best = d;
                    hit = e;
                    at = clip.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, at);
    }
}
